/*
 * Holds a replacement host, saved as "host_rp", that other code splices into URLs, plus a failure
 * counter saved as "fail_rp" in AppConfig. Callers report each request result through
 * reportResult. Each failure starts a probe of the IP info endpoint. If that probe also fails once
 * the counter has reached three, the counter resets and a new host is fetched from loadUrl's
 * address. A 200 body becomes the new host in memory and in AppConfig, and an empty host leaves
 * URLs as they are.
 */
package net.ellazo;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import app.config.AppConfig;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 请求域名的替换
 *
 */
public class ReportHost {

	/**
	 * Double-checked locking; volatile makes other threads see a fully built instance.
	 */
	public static volatile ReportHost instance;

	public static ReportHost getInstance() {
		if (instance == null) {
			synchronized (ReportHost.class) {
				if (instance == null) {
					instance = new ReportHost();
				}
			}
		}
		return instance;
	}

	/**
	 * Loads the saved host and count, so both survive restarts.
	 */
	public ReportHost() {
		loadConfig();
	}

	public String host = "";

	public int failCount = 0;

	/**
	 * A "url_rp" config value takes precedence over the built-in Base64 address.
	 */
	public final String loadUrl(){
		String raw = AppConfig.getInstance().getString("url_rp");
		if(TextUtils.isEmpty(raw)){
			String base64Url = "aHR0cDovL3hpbmdrb25nLXByb2Qub3NzLWNuLWJlaWppbmcuYWxpeXVuY3MuY29tL2tzZGZsMmlqMG1zZGZuc2prbmpod2Vpb3Bqb3BrZ2Rzam5xMS9za2RzZnNmc2RsZmt3ZQ==";
			return new String(Base64.decode(base64Url.getBytes(), Base64.DEFAULT));
		}
		return raw;
	}

	public final void loadConfig() {
		this.host = AppConfig.getInstance().getString("host_rp");
		this.failCount = AppConfig.getInstance().getInt("fail_rp");
	}

	public void reportResult(boolean isSuccess) {
		if (isSuccess) {
			// 成功， 重置
			failCount = 0;
			AppConfig.getInstance().putInt("fail_rp", 0);
		} else {
			// If the count goes from 2 to 3 here, a failed probe then finds failCount < 3 false
			// and starts fetching a host; at 1 or 2 it only returns.
			failCount += 1;
			AppConfig.getInstance().putInt("fail_rp", failCount);

			// 请求接口
			HttpClient.enqueue(ApiConfig.getInstance().buildIpInfoRequest(), new HttpClient.ResponseCallback() {
				@Override
				public void onSuccess(Call call, Response response) {
					// 网络恢复了，重置
					failCount = 0;
					AppConfig.getInstance().putInt("fail_rp", 0);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					if (failCount < 3) {
						return;
					}
					failCount = 0;
					AppConfig.getInstance().putInt("fail_rp", 0);
					String url = loadUrl();
					fetchHost(url);
				}
			});
		}
	}

	public String replaceHost(String url) {
		if (TextUtils.isEmpty(host)) {
			return url;
		}
		try {
			Uri uri = Uri.parse(url);
			String oldHost = uri.getHost();
			int start = url.indexOf(oldHost);
			if (start >= 0) {
				url = url.substring(0, start) + host + url.substring(start + oldHost.length());
			}
		} catch (Exception e) {}
		return url;
	}

	public final void fetchHost(String url) {
		if (url == null) {
			return;
		}
		Request request = new Request.Builder().url(url).get().build();
		HttpClient.enqueue(request, new HttpClient.ResponseCallback() {
			@Override
			public void onSuccess(Call call, Response response) {
				try {
					int code = response.code();
					String body = response.body().string();
					// Non-200 responses are ignored and the current host is kept.
					if (code == 200) {
						body = cleanBody(body);
						host = body;
						AppConfig.getInstance().putString("host_rp", body);
					}
				} catch (Exception e) {

				}
			}

			public final String cleanBody(String body) {
				if (TextUtils.isEmpty(body)) {
					return body;
				}
				// Trims the body and then drops newlines, so "b.example\n" becomes "b.example".
				String str = body.trim().replaceAll("\n", "");
				return str;
			}

			@Override
			public void onFailure(Call call, IOException e) {

			}
		});
	}
}

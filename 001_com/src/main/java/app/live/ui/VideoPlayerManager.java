/*
 * Plays one video URL with an IjkMediaPlayer on a SurfaceView that it adds to the caller's
 * FrameLayout, then scales that view to fit the container once the video is prepared. play stores
 * the container and URL, creates the surface view once and registers a fresh SurfaceHolder
 * callback. The player itself is built in surfaceCreated, either when the surface appears or
 * straight away if it is already valid. Listeners are handed to each new player as it is built.
 * release stops the player, removes the views and clears the singleton, so the next getInstance
 * starts from scratch.
 */
package app.live.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerManager {
	private static VideoPlayerManager instance = null;

	private SurfaceView surfaceView;
	private FrameLayout container;
	private IMediaPlayer.OnCompletionListener completionListener = null;
	private IMediaPlayer.OnInfoListener infoListener = null;
	private IMediaPlayer.OnPreparedListener preparedListener = null;
	private String url;
	/**
	 * Only one callback is registered at a time; the old one is removed first so a recreated
	 * surface does not build two players.
	 */
	private SurfaceHolder.Callback surfaceCallback;

	private IjkMediaPlayer mediaPlayer;
	private int videoWidth;
	private int videoHeight;

	private VideoPlayerManager() {
	}

	public static VideoPlayerManager getInstance() {
		if (instance == null) {
			synchronized (VideoPlayerManager.class) {
				if (instance == null) {
					instance = new VideoPlayerManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Fits the video inside the container and keeps its aspect ratio: a 640×480 video in a
	 * 1920×1080 container gives scale min(3.0, 2.25) = 2.25, so the view becomes 1440×1080,
	 * centered.
	 */
	private void adjustLayout(IMediaPlayer player) {
		try {
			if (null == player || null == surfaceView || null == container) return;
			videoWidth = player.getVideoWidth(surfaceView.getContext());
			videoHeight = player.getVideoHeight(surfaceView.getContext());

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
			if (layoutParams == null) return;

			layoutParams.gravity = Gravity.CENTER;

			// With no video size yet, the view keeps its earlier size but is centered.
			if (videoWidth == 0 || videoHeight == 0) return;

			// 计算缩放比例以适应容器
			int imageViewHeight = container.getHeight();
			float scale = Math.min(container.getWidth() * 1.0f / videoWidth, imageViewHeight * 1.0f / videoHeight);

			layoutParams.width = Math.round(videoWidth * scale);
			layoutParams.height = Math.round(videoHeight * scale);
			surfaceView.setLayoutParams(layoutParams);

			// play set the background transparent; it turns black only after a successful resize,
			// filling the bars around the scaled video.
			container.post(new Runnable() {
				public void run() {
					container.setBackgroundColor(Color.BLACK);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void play(final FrameLayout container, String url) {
		this.container = container;
		// Returns early only when the same URL is already playing; any other case restarts
		// playback, and the container is stored either way.
		if (!TextUtils.equals(url, this.url) || null == mediaPlayer || !mediaPlayer.isPlaying()) {
		} else {
			return;
		}

		// With no container or URL, the completion listener is called after 1 s with a null
		// player, so callers move on as if the video had ended.
		if (null == this.container || TextUtils.isEmpty(url)) {
			AppRuntime.getInstance().getHandler().postDelayed(new Runnable() {
				public void run() {
					if (null != completionListener) {
						completionListener.onCompletion(null);
					}
				}
			}, 1000);
			return;
		}

		container.setBackgroundColor(Color.TRANSPARENT);

		if (!TextUtils.equals(url, this.url)) {
			this.url = url;
		}

		Context context = this.container.getContext();

		if (null == surfaceView) {
			surfaceView = new SurfaceView(context);
			// Drawn above the window with a translucent format so the video shows over the other
			// views.
			surfaceView.setZOrderOnTop(true);
			surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			surfaceView.setFocusable(false);
			surfaceView.setFocusableInTouchMode(false);
			surfaceView.setClickable(false);
			this.container.removeAllViews();
			// Starts at 1×1 in the top-left corner until adjustLayout sizes it.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
			layoutParams.gravity = Gravity.TOP | Gravity.START;

			surfaceView.setZOrderOnTop(true);
			surfaceView.setZOrderMediaOverlay(true);

			this.container.addView(surfaceView, layoutParams);
		}

		surfaceView.setVisibility(View.VISIBLE);
		// Surface 创建后开始播放
		if (null != surfaceCallback) {
			surfaceView.getHolder().removeCallback(surfaceCallback);
		}
		surfaceCallback = new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			public void surfaceCreated(SurfaceHolder holder) {
				try {
					if (null == surfaceView) return;

					if (VideoPlayerManager.this.container.getVisibility() != View.VISIBLE) {
						VideoPlayerManager.this.container.setVisibility(View.VISIBLE);
					}
					surfaceView.setVisibility(View.VISIBLE);

					// The previous player is stopped and released before it is replaced.
					if (null != mediaPlayer) {
						mediaPlayer.stop();
						mediaPlayer.release();
					}
					// A new player is built each time the surface is created, using the URL as it
					// stands then.
					mediaPlayer = new IjkMediaPlayer();
					mediaPlayer.setDataSource(VideoPlayerManager.this.url);
					mediaPlayer.setLooping(false);
					mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
						public void onPrepared(final IMediaPlayer player) {
							//添加布局后再调整，不然宽高时候之前写死的
							AppRuntime.getInstance().getHandler().postDelayed(new Runnable() {
								public void run() {
									adjustLayout(player);
								}
							}, 400);

							// Started here only if not already playing.
							if (!mediaPlayer.isPlaying()) {
								mediaPlayer.setDisplay(surfaceView.getHolder());
								mediaPlayer.start();
							}
							if (null != preparedListener) {
								preparedListener.onPrepared(player);
							}
						}
					});
					// Listeners are read now; setting one later affects only the next player.
					mediaPlayer.setOnCompletionListener(completionListener);
					mediaPlayer.setOnInfoListener(infoListener);
					mediaPlayer.setDisplay(surfaceView.getHolder());
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		};
		surfaceView.getHolder().addCallback(surfaceCallback);
		// A callback added after the surface already exists is not told of its creation, so it is
		// called directly when the surface is valid.
		if (null != surfaceView.getHolder().getSurface() && surfaceView.getHolder().getSurface().isValid()) {
			surfaceCallback.surfaceCreated(surfaceView.getHolder());
		}

	}

	public void release() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
		}

		try {
			if (null != surfaceView) {
				container.removeView(surfaceView);
			}
			surfaceView = null;
			if (null != container) {
				container.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		completionListener = null;
		preparedListener = null;

		// The next getInstance builds a new manager; infoListener is not cleared but goes with
		// this instance.
		instance = null;
	}

	/**
	 * Like the other setters, takes effect when play next builds a player.
	 */
	public void setCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		this.infoListener = listener;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		this.preparedListener = listener;
	}
}

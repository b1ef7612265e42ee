/*
 * Renders member purchase products in a leanback list and restyles a row when it gains focus or
 * selection. ProductItemPresenter fills name, price, old price, description and an optional corner
 * image, then applies the resting style. selectProductAt and focusProductAt look up the row's
 * holder and item, reapply applyProductStyle and return the product, or return null when the
 * position is out of range or the row is not a product. applyProductStyle sets arrow colours,
 * backgrounds and text colours, and strikes through the old price again on every call.
 */
package app.live.presenter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.market.Product;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.ProductArrowView;

import app.live.ui.base.BasePresenter;
import app.image.ImageLoader;
import app.core.common.util.PriceUtil;

public class ProductPresenter extends BasePresenter {
    @Override
    public Presenter createPresenter() {
        return new ProductItemPresenter();
    }

    /**
     * Same as focusProductAt except that force is false, so a selected but unfocused row keeps the
     * faint resting arrow colours instead of the brighter selected ones.
     */
    public Product.MemberProduct selectProductAt(boolean hasFocus, boolean selected, int position) {
        if (position < 0 || position > getItemCount()) {
            return null;
        }
        Presenter.ViewHolder vh = getViewHolder(position);
        Object item = getItem(position);
        if (vh instanceof ProductViewHolder && item instanceof Product.MemberProduct) {
            ProductViewHolder holder = (ProductViewHolder) vh;
            Product.MemberProduct o = (Product.MemberProduct) item;
            applyProductStyle(hasFocus, selected, holder, o, false);
            return o;
        }
        return null;
    }

    /**
     * force is true here, so a selected row without focus gets the brighter selected arrow
     * colours.
     */
    public Product.MemberProduct focusProductAt(boolean hasFocus, boolean selected, int position) {
        if (position < 0 || position > getItemCount()) {
            return null;
        }
        Presenter.ViewHolder vh = getViewHolder(position);
        Object item = getItem(position);
        if (vh instanceof ProductViewHolder && item instanceof Product.MemberProduct) {
            ProductViewHolder holder = (ProductViewHolder) vh;
            Product.MemberProduct o = (Product.MemberProduct) item;
            applyProductStyle(hasFocus, selected, holder, o, true);
            return o;
        }
        return null;
    }

    public static class ProductItemPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product_lx, viewGroup, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new ProductViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, Object item) {
            if (!(vh instanceof ProductViewHolder) || !(item instanceof Product.MemberProduct)) {
                return;
            }
            ProductViewHolder holder = (ProductViewHolder) vh;
            Product.MemberProduct o = (Product.MemberProduct) item;
            ProductViewHolder.getNameView(holder).setText(o.getName());
            String price = PriceUtil.format(o.getPrice());
            ProductViewHolder.getPriceView(holder).setText(price);
            // The currency sign is prefixed here, and applyProductStyle later strikes through the
            // whole text, sign included.
            ProductViewHolder.getOldPriceView(holder).setText("￥" + PriceUtil.format(o.getDPrice()));
            ProductViewHolder.getDescribeView(holder).setText(o.getPriceDesc());
            // The corner image loads only for a non-empty foot mark URL; otherwise it is hidden so
            // a recycled holder does not keep an old image.
            String footMark = o.getFootMark();
            if (!TextUtils.isEmpty(footMark)) {
                ProductViewHolder.getTagView(holder).setVisibility(View.VISIBLE);
                ImageLoader.load(ProductViewHolder.getTagView(holder).getContext(), footMark, ProductViewHolder.getTagView(holder), null);
            } else {
                ProductViewHolder.getTagView(holder).setVisibility(View.GONE);
            }
            // Every row starts unfocused and unselected; force has no effect because isSelect is
            // false.
            applyProductStyle(false, false, holder, o, true);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }

    /**
     * Caches the product row's child views; the static getters return the fields unchanged.
     */
    public static class ProductViewHolder extends Presenter.ViewHolder {
        public TextView nameView, priceView, oPriceView, describeView;
        public ImageView tagView;
        public ProductArrowView arrowView;
        public TextView unitView;
        public View priceContainer;

        public ProductViewHolder(View view) {
            super(view);
            this.arrowView = view.findViewById(R.id.item_product_namebg);
            this.priceContainer = view.findViewById(R.id.item_product_pricecontainer);
            this.unitView = view.findViewById(R.id.item_product_unit);
            this.priceView = view.findViewById(R.id.item_product_price);
            this.oPriceView = view.findViewById(R.id.item_product_oprice);
            this.describeView = view.findViewById(R.id.item_product_describe);
            this.nameView = view.findViewById(R.id.item_product_name);
            this.tagView = view.findViewById(R.id.item_product_tag);
        }

        public static TextView getNameView(ProductViewHolder holder) {
            return holder.nameView;
        }

        public static TextView getPriceView(ProductViewHolder holder) {
            return holder.priceView;
        }

        public static TextView getOldPriceView(ProductViewHolder holder) {
            return holder.oPriceView;
        }

        public static TextView getDescribeView(ProductViewHolder holder) {
            return holder.describeView;
        }

        public static ImageView getTagView(ProductViewHolder holder) {
            return holder.tagView;
        }

        public static ProductArrowView getArrowView(ProductViewHolder holder) {
            return holder.arrowView;
        }

        public static View getPriceContainer(ProductViewHolder holder) {
            return holder.priceContainer;
        }

        public static TextView getUnitView(ProductViewHolder holder) {
            return holder.unitView;
        }
    }

    /**
     * For each choice focus outranks selection: the arrow colours go from the warm focus pair, to
     * a brighter translucent white for selected with force, to a faint white otherwise; the price
     * background follows focus, then selection; text colours and the description background depend
     * on focus alone. Example: isFocus false, isSelect true, force false gives the faint arrow
     * colours but the selected price background.
     */
    public static void applyProductStyle(boolean isFocus, boolean isSelect, ProductViewHolder holder, Product.MemberProduct producet, boolean force) {
        if (holder == null || producet == null) {
            return;
        }

        if (isFocus) {
            ProductViewHolder.getArrowView(holder).b(0xFFFFF1C9, 0xFFFBDC8D, isSelect);
        } else if (isSelect && force) {
            ProductViewHolder.getArrowView(holder).b(0x66ffffff, 0x66ffffff, isSelect);
        } else {
            ProductViewHolder.getArrowView(holder).b(0x33ffffff, 0x33ffffff, isSelect);
        }

        ProductViewHolder.getPriceContainer(holder).setBackgroundResource(isFocus ? R.drawable.bg_item_lxproduct_pricefocus : isSelect ? R.drawable.bg_item_lxproduct_price_select : R.drawable.bg_item_lxproduct_price);
        ProductViewHolder.getDescribeView(holder).setBackgroundResource(isFocus ? R.drawable.bg_item_commonwhite40 : 0);
        int txtColr = (ProductViewHolder.getPriceView(holder).getContext().getResources().getColor(isFocus ? R.color.color_crumb : R.color.white_80));
        ProductViewHolder.getUnitView(holder).setTextColor(txtColr);
        ProductViewHolder.getPriceView(holder).setTextColor(txtColr);
        ProductViewHolder.getOldPriceView(holder).setTextColor(txtColr);
        ProductViewHolder.getDescribeView(holder).setSelected(isSelect);

        applyStrikethrough(ProductViewHolder.getOldPriceView(holder));
        ProductViewHolder.getDescribeView(holder).setTextColor(txtColr);
        ProductViewHolder.getNameView(holder).setTextColor(txtColr);
        // Only a visible corner image is dimmed, to 0.7 alpha when unfocused and back to full
        // alpha on focus.
        if (ProductViewHolder.getTagView(holder).getVisibility() == View.VISIBLE) {
            ProductViewHolder.getTagView(holder).setAlpha(isFocus ? 1f : 0.7f);
        }
    }

    /**
     * Wraps the view's current text in one strikethrough span covering its full length, and writes
     * empty text back as empty with no span. getText().toString() drops earlier spans, so repeated
     * calls rebuild from plain text instead of stacking spans.
     */
    public static void applyStrikethrough(TextView priceText) {
        if (priceText == null) {
            return;
        }
        String price = priceText.getText().toString();
        if (TextUtils.isEmpty(price)) {
            priceText.setText("");
            return;
        }
        Spannable spannable = new SpannableString(price);
        spannable.setSpan(new StrikethroughSpan(), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannable);
    }
}

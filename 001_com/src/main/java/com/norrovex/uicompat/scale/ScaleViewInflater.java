/*
 * Lets a layout inflater build scaling versions of common framework widgets and layouts in place
 * of the stock classes. Each plain tag name from the switch is matched to its Scale counterpart
 * and built with the two-argument context and attribute constructor. For any other name the
 * factory returns null, so the inflater goes back to its normal way of creating views. The parent
 * view is never used.
 */
package com.norrovex.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.LayoutInflaterFactory;

public class ScaleViewInflater implements LayoutInflaterFactory {

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Fully qualified tag names, such as custom or library views, are left to the default
        // inflater.
        if (name.contains(".")) {
            return null;
        }

        View view = null;
        // Matching is exact and case-sensitive, and the switch lists sixteen names.
        switch (name) {
            case "TextView":
                view = new ScaleTextView(context, attrs);
                break;
            case "EditText":
                view = new ScaleEditText(context, attrs);
                break;
            case "Button":
                view = new ScaleButton(context, attrs);
                break;
            case "ToggleButton":
                view = new ScaleToggleButton(context, attrs);
                break;
            case "RadioButton":
                view = new ScaleRadioButton(context, attrs);
                break;
            case "CheckBox":
                view = new ScaleCheckBox(context, attrs);
                break;
            case "LinearLayout":
                view = new ScaleLinearLayout(context, attrs);
                break;
            case "RelativeLayout":
                view = new ScaleRelativeLayout(context, attrs);
                break;
            case "FrameLayout":
                view = new ScaleFrameLayout(context, attrs);
                break;
            case "TableLayout":
                view = new ScaleTableLayout(context, attrs);
                break;
            case "RadioGroup":
                view = new ScaleRadioGroup(context, attrs);
                break;
            case "GridLayout":
                view = new ScaleGridLayout(context, attrs);
                break;
            case "ScrollView":
                view = new ScaleScrollView(context, attrs);
                break;
            case "HorizontalScrollView":
                view = new ScaleHorizontalScrollView(context, attrs);
                break;
            case "GridView":
                view = new ScaleGridView(context, attrs);
                break;
            // Only the bare tag name matches here; a fully qualified ViewPager tag was already
            // turned away above.
            case "ViewPager":
                view = new ScaleViewPager(context, attrs);
                break;

            default:
                break;

        }
        // Null here means the name was not handled, and the inflater then creates the view itself.
        return view;
    }

}

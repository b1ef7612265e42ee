/*
 * Checks the text colours MainContentSetRowPresenter gives its setting rows at 1280x720 dp and
 * mdpi. Two rows are bound in a VerticalGridView. Row 0 gets focus while row 1 is highlighted, and
 * then focus moves to row 1 to show how row 0 looks once it has lost focus.
 */
package app.live.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentSetData;
import com.quatetec.starryskylive.ui.maincontent.data.MainContentSetData.SetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class MainContentSetRowPresenterTest {

    @Test
    public void focusedRowIsWhiteOnItsBackgroundAndHighlightedRowTakesTheSelectedColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScaleSizeUtil.init(activity);
        VerticalGridView grid = new VerticalGridView(activity);
        MainContentSetRowPresenter presenter = new MainContentSetRowPresenter();
        presenter.setItems(Arrays.asList(new MainContentSetData(SetType.Type_Location, "省份设置"),
                new MainContentSetData(SetType.Type_DeCode, "播放解码")));
        grid.setAdapter(presenter);
        activity.setContentView(grid);
        // Idling lets the grid lay out and bind both rows, so getViewHolder returns them.
        shadowOf(Looper.getMainLooper()).idle();

        View first = presenter.getViewHolder(0).view;
        first.requestFocus();
        // Focus and highlight go to different rows so the two states can be told apart.
        presenter.highlightItem(1);

        int white = activity.getColor(R.color.white);
        // The focused row has white text.
        assertEquals(white, ((TextView) first.findViewById(R.id.maincontent_setitem_tv)).getCurrentTextColor());
        // A row that is highlighted but not focused takes color_txt.
        assertEquals(activity.getColor(R.color.color_txt),
                ((TextView) presenter.getViewHolder(1).view.findViewById(R.id.maincontent_setitem_tv)).getCurrentTextColor());

        presenter.getViewHolder(1).view.requestFocus();
        // Once row 0 has lost focus, its text turns white_90 and its background view holds no
        // drawable.
        assertEquals(activity.getColor(R.color.white_90), ((TextView) first.findViewById(R.id.maincontent_setitem_tv)).getCurrentTextColor());
        assertNull(first.findViewById(R.id.maincontent_setitem_bg).getBackground());
    }
}

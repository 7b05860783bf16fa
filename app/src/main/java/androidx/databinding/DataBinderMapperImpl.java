/*
 * Creates the binding object for a layout id. Each of the three listed layouts gets its own
 * binding class, and any other id gets null. The multi-view overload, the tag lookup and the
 * id-to-name conversion return null or 0 for every input, so only single views of these three
 * layouts can be bound.
 */
package androidx.databinding;

import android.view.View;

import com.qualaro.robin.databinding.LayoutReplayLiveVideoProductItemBinding;
import com.qualaro.robin.databinding.ReplayLiveVideoBinding;
import com.qualaro.robin.databinding.TemplateOrderStatusKtBinding;
import com.spoonstream.botella.R;

/** The app's layouts with bindings, written by hand as data binding would generate this mapper. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_replay_live_video) return new ReplayLiveVideoBinding(component, view);
        if (layoutId == R.layout.layout_replay_live_video_product_item) return new LayoutReplayLiveVideoProductItemBinding(component, view);
        if (layoutId == R.layout.template_order_status_kt) return new TemplateOrderStatusKtBinding(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) { return null; }

    @Override
    public int getLayoutId(String tag) { return 0; }

    @Override
    public String convertBrIdToString(int id) { return null; }
}

/*
 * Checks the generated binding for the mytag detail layout. Every way of inflating or binding
 * gives a MytagDetailActivityBindingImpl whose fields are the very views findViewById returns. The
 * app's DataBinderMapperImpl builds a binding only when the layout id and the root's layout tag
 * both match.
 */
package com.alsavex.lululun.databinding;

import android.content.Context;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alsavex.lululun.DataBinderMapperImpl;
import com.alsavex.lululun.R;
import com.alsavex.lululun.views.FontTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MytagDetailActivityBindingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Inflated with a null parent, so the view is returned unattached.
     */
    private View inflateLayout(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Besides the concrete class and root type, requires the binding to be registered on its root.
     * Each field must be the same instance, and of the expected class, as the view with that id.
     */
    private static void assertBindsTheLayout(MytagDetailActivityBinding binding) {
        assertEquals(MytagDetailActivityBindingImpl.class, binding.getClass());
        View root = binding.getRoot();
        assertTrue(root instanceof RelativeLayout);
        assertSame(binding, ViewDataBinding.getBinding(root));
        Object[][] fields = {
                {binding.titleContainer, R.id.title_container, LinearLayout.class},
                {binding.backBtn, R.id.backBtn, LinearLayout.class},
                {binding.contBackImg, R.id.cont_back_img, ImageView.class},
                {binding.titleText, R.id.titleText, FontTextView.class},
                {binding.btnClose, R.id.btn_close, LinearLayout.class},
                {binding.resCloseTxt, R.id.res_close_txt, FontTextView.class},
                {binding.lineImage, R.id.line_image, ImageView.class},
                {binding.lineImage2, R.id.line_image2, ImageView.class},
                {binding.myTagWebview, R.id.myTagWebview, WebView.class},
                {binding.loadingProgress, R.id.loadingProgress, ProgressBar.class},
        };
        for (Object[] field : fields) {
            View expected = root.findViewById((Integer) field[1]);
            assertTrue(((Class<?>) field[2]).isInstance(expected));
            assertSame(expected, field[0]);
        }
    }

    @Test
    public void inflateAndBindGiveTheLayoutsViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        MytagDetailActivityBinding binding = MytagDetailActivityBinding.inflate(inflater);
        assertBindsTheLayout(binding);
        // bind on a root that already has a binding returns that binding instead of making a
        // second one.
        assertSame(binding, MytagDetailActivityBinding.bind(binding.getRoot()));

        View plain = inflateLayout(R.layout.mytag_detail_activity);
        // A view inflated without data binding can still be bound, and the binding wraps that same
        // root.
        MytagDetailActivityBinding bound = MytagDetailActivityBinding.bind(plain);
        assertSame(plain, bound.getRoot());
        assertBindsTheLayout(bound);

        FrameLayout parent = new FrameLayout(context);
        MytagDetailActivityBinding attached = MytagDetailActivityBinding.inflate(inflater, parent, true);
        // With attachToParent true the root is added to parent, and the false call below leaves
        // parent with just that one child.
        assertSame(parent, attached.getRoot().getParent());
        assertBindsTheLayout(attached);
        MytagDetailActivityBinding detached = MytagDetailActivityBinding.inflate(inflater, parent, false);
        assertNull(detached.getRoot().getParent());
        assertEquals(1, parent.getChildCount());

        // DataBindingComponent declares no methods, so an empty anonymous class is a valid
        // component.
        DataBindingComponent component = new DataBindingComponent() {
        };
        MytagDetailActivityBinding withComponent = MytagDetailActivityBinding.inflate(inflater, component);
        assertBindsTheLayout(withComponent);
        // Each inflate builds a new binding, with or without a component.
        assertNotSame(binding, withComponent);
    }

    @Test
    public void mapperFollowsTheLayoutTag() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // getLayoutId knows the layout only by its full tag string with the _0 suffix, and the
        // bare layout name and null both give 0.
        assertEquals(R.layout.mytag_detail_activity, mapper.getLayoutId("layout/mytag_detail_activity_0"));
        assertEquals(0, mapper.getLayoutId("layout/mytag_detail_activity"));
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals("_all", mapper.convertBrIdToString(0));

        View untagged = inflateLayout(R.layout.mytag_detail_activity);
        untagged.setTag(null);
        View wrongTag = inflateLayout(R.layout.mytag_detail_activity);
        wrongTag.setTag("layout/infopopup_0");
        // A view with no tag, or with another layout's tag, makes the single-view lookup throw,
        // and no binding is left attached to it.
        for (View view : new View[]{untagged, wrongTag}) {
            try {
                mapper.getDataBinder(null, view, R.layout.mytag_detail_activity);
                fail("bound a view tagged " + view.getTag());
            } catch (RuntimeException expected) {
                assertNull(ViewDataBinding.getBinding(view));
            }
        }
        View tagged = inflateLayout(R.layout.mytag_detail_activity);
        // A correctly tagged root still gets null when the requested layout id belongs to another
        // layout.
        assertNull(mapper.getDataBinder(null, tagged, R.layout.infopopup));
        assertBindsTheLayout((MytagDetailActivityBinding) mapper.getDataBinder(null, tagged,
                R.layout.mytag_detail_activity));

        try {
            // The array form also throws for an untagged view. For a wrong tag, an empty array or
            // another layout id, it returns null instead.
            mapper.getDataBinder(null, new View[]{untagged}, R.layout.mytag_detail_activity);
            fail("bound untagged views");
        } catch (RuntimeException expected) {
        }
        assertNull(mapper.getDataBinder(null, new View[]{wrongTag}, R.layout.mytag_detail_activity));
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.mytag_detail_activity));
        assertNull(mapper.getDataBinder(null, new View[]{untagged}, R.layout.infopopup));

    }
}

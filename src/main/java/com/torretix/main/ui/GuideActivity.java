/*
 * Runs a three-page swipeable intro that ends on a button leading to the login screen. onCreate
 * drops the title bar, sets the layout, has AnnotationParser handle this activity, registers it
 * with BaseApplication and then calls initView. The annotated fields are never assigned in this
 * class, so initView depends on initAllComponent having filled them after setContentView. initView
 * fills pageViews and imageViews before it attaches the adapter and page listener. The adapter
 * then serves views from pageViews, and selectDot recolours imageViews to match the current page.
 */
package com.torretix.main.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run intro: three pages in a ViewPager with a dot strip. The start button on the last page
 * opens the login screen. Started once by AppStartActivity.redirectTo().
 */
public class GuideActivity extends BaseActivity {

    @ViewComponent(id = R.id.guidePages)
    private ViewPager guidePages;
    /**
     * 页面指示点
     */
    @ViewComponent(id = R.id.viewGroup)
    private LinearLayout viewGroup;

    /**
     * Pages in display order; pager position N shows the view at index N, and each view is
     * inflated once and reused.
     */
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Parallel to pageViews: the dot at index i stands for page i. It stays null until initView
     * runs, so selectDot must not be called before that.
     */
    private ImageView[] imageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guidelayout);
        AnnotationParser.getInstance().initAllComponent(this);
        BaseApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the views stay detached until instantiateItem adds them to
        // the pager's container.
        pageViews.add(getLayoutInflater().inflate(R.layout.main_guide_step_1, null));
        pageViews.add(getLayoutInflater().inflate(R.layout.main_guide_step_2, null));
        View lastPage = getLayoutInflater().inflate(R.layout.main_guide_step_3, null);
        pageViews.add(lastPage);

        // Only the last page's button leaves the guide; the first two pages are left by swiping
        // alone.
        lastPage.findViewById(R.id.step_letus_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                // Finishing here means pressing back on the login screen does not return to the
                // guide.
                finish();
            }
        });

        // One dot per page, drawn in code: the current page's dot is white, the others grey.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        imageViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot of margin on each side; at density 2.0 a dot is 16 px with 8 px on each
            // side, so neighbouring dots sit 16 px apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            imageView.setLayoutParams(params);
            imageViews[i] = imageView;
            viewGroup.addView(imageView);
        }
        // The page listener is added only afterwards and reports only changes, so the starting
        // page's dot is lit here.
        selectDot(0);

        guidePages.setAdapter(new GuidePageAdapter());
        guidePages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogUtil.e("guide page=" + position);
                selectDot(position);
            }
        });
    }

    /**
     * Replaces every dot's drawable on each call rather than touching only two dots. A position
     * outside 0..length-1 leaves every dot grey.
     */
    private void selectDot(int position) {
        for (int i = 0; i < imageViews.length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(getResources().getColor(i == position ? R.color.white : R.color.gray));
            imageViews[i].setImageDrawable(dot);
        }
    }

    /**
     * The page view itself is the key object for each position, so isViewFromObject is an identity
     * test. destroyItem detaches a view but keeps it in pageViews, so a later instantiateItem can
     * add the same view again.
     */
    private class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

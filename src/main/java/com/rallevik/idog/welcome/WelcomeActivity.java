/*
 * Shows the first-launch guide: four swipeable images with a row of dots marking the current page.
 * The pages and dots are built together from images, so their counts always match. Tapping start
 * stores "First" as false, opens the home screen and finishes this screen.
 */
package com.rallevik.idog.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallevik.idog.activity.IdogHomeActivity;
import com.rallevik.idog.activity.R;
import com.rallevik.idog.config.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页，点击开始后不再显示
 */
public class WelcomeActivity extends Activity {

	private ViewPager viewPager;
	private LinearLayout indicator;
	private Button startButton;
	private SharedPreferences sp;
	private int[] images = { R.drawable.welcome_01, R.drawable.welcome_02,
			R.drawable.welcome_03, R.drawable.welcome_04 };
	/**
	 * Built once in onCreate and handed to the pager, which adds and removes these same views
	 * instead of creating new ones.
	 */
	private List<ImageView> pages = new ArrayList<ImageView>();
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MyApp.getmInstance().addActivity(this);
		sp = new SharedConfig(this).GetConfig();
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		indicator = (LinearLayout) findViewById(R.id.indicator);
		startButton = (Button) findViewById(R.id.start_Button);

		// 引导图片和指示点
		dots = new ImageView[images.length];
		for (int i = 0; i < images.length; i++) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(images[i]);
			pages.add(page);

			dots[i] = new ImageView(this);
			dots[i].setPadding(5, 0, 5, 0);
			indicator.addView(dots[i]);
		}
		// Page 0 is shown first, so its dot is lit before any swipe.
		setDots(0);

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so a key matches its view only by
				// identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDots(position);
			}

			@Override
			public void onPageScrolled(int position, float offset,
					int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously before the home screen starts.
				sp.edit().putBoolean("First", false).commit();
				startActivity(new Intent(WelcomeActivity.this,
						IdogHomeActivity.class));
				finish();
			}
		});
	}

	// 当前页的点高亮
	private void setDots(int position) {
		// Lights only the dot at position and resets all others, so exactly one dot is lit.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.indicators_now
					: R.drawable.indicators_default);
		}
	}

}

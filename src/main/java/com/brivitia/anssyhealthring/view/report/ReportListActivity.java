/*
 * Shows two swipeable health-report history tabs, one for the user's own tests and one for tests
 * on others, in a ViewPager whose tabs come from an XTabLayout. onCreate calls initView before
 * initData: initView creates and binds the adapter, and initData then fills the lists and notifies
 * it. The adapter keeps no data of its own and reads fragmentList and mTitleList from the
 * activity, so index i of one must match index i of the other.
 */
package com.brivitia.anssyhealthring.view.report;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.view.report.frag.ReportMyFrag;
import com.brivitia.anssyhealthring.view.report.frag.ReportOtherFrag;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportListActivity extends BaseActivity {
    private List<Fragment> fragmentList = new ArrayList<>();
    private ReportFragPagerAdapter reportFragPagerAdapter;
    /**
     * Tab labels, kept in step with fragmentList by index.
     */
    private List<String> mTitleList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);

        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        initData();
    }

    private void initData() {
        fragmentList.add(ReportMyFrag.getInstance());
        mTitleList.add("自我检测");
        fragmentList.add(ReportOtherFrag.getInstance());
        mTitleList.add("大众检测");
        // The adapter was bound while both lists were empty, so the pager must be told the count
        // is now 2.
        reportFragPagerAdapter.notifyDataSetChanged();
    }

    private void initView() {
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText("健康报告");

        XTabLayout xTabLayout = findViewById(R.id.top_tab);
        // With this behavior only the visible tab's fragment reaches RESUMED; the other is held at
        // STARTED.
        reportFragPagerAdapter = new ReportFragPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        ViewPager viewPager = findViewById(R.id.report_vp);
        viewPager.setAdapter(reportFragPagerAdapter);
        // initData has not run yet, so 0 is passed here; ViewPager raises any value below 1 to 1,
        // which with two pages keeps both alive.
        viewPager.setOffscreenPageLimit(fragmentList.size());

        // Tab labels come from getPageTitle.
        xTabLayout.setupWithViewPager(viewPager);
    }

    class ReportFragPagerAdapter extends FragmentPagerAdapter {

        public ReportFragPagerAdapter(FragmentManager fm, int behavior) {
            super(fm,behavior);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}

/*
 * Shows a month calendar that marks each day with its predicted phase of a repeating menstrual
 * cycle. The cycle length, period length and last start date come from a JSON entry in shared
 * preferences. Without that entry the lengths default to 28 and 7 days and today counts as the
 * start. Each time the calendar page changes, the listener recomputes a phase code for every day
 * of the viewed month into dateStringMap and hands the map to the painter. It then updates the
 * month label and shows the text for the code of the date the calendar reports. The settings
 * button opens a settings screen, and a successful result from it closes this one.
 */
package com.brivitia.anssyhealthring.view.menses;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.MenseTimeEntry;
import com.brivitia.anssyhealthring.utils.MensesPainter;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.SpecialCalendar;
import com.brivitia.anssyhealthring.utils.Utils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.necer.calendar.BaseCalendar;
import com.necer.calendar.MonthCalendar;
import com.necer.enumeration.DateChangeBehavior;
import com.necer.listener.OnCalendarChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * 姨妈周期日历
 */

public class MensesTimeActivity extends BaseActivity {
    private ImageView lastMonthIv, nextMonthIv;
    private TextView mMonthTv, mMensesTransTv;
    private MonthCalendar monthCalendar;
    private TextView mMensesDetailTv;
    private SpecialCalendar sc;
    private MensesPainter mensesPainter;
    private MenseTimeEntry menseTimeEntry;
    /**
     * Cycle length in days. calcMenseDate uses it as a modulus, so it must be positive.
     */
    private int mCircleTime = 28;//周期
    /**
     * Period length in days: cycle days 0 to mLongTime - 1 are marked as menses.
     */
    private int mLongTime = 7;//时长
    /**
     * Phase code per day: "0" menses, "1" other days, "2" ovulation window, "3" ovulation day.
     * Entries are added for each viewed month and never removed, so the map grows as the user
     * pages.
     */
    private HashMap<LocalDate, String> dateStringMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menses_time);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        sc = new SpecialCalendar();
        //读取周期数据
        String menseTime = SharedPreferenceUtils.getString(mContext, "mensesTime");
        // With no stored entry, menseTimeEntry stays null, the defaults above apply, and the
        // change listener uses today as the cycle start.
        if (!TextUtils.isEmpty(menseTime)) {
            menseTimeEntry = new Gson().fromJson(menseTime, MenseTimeEntry.class);
            mCircleTime = menseTimeEntry.getCircleTime();
            mLongTime = menseTimeEntry.getLongTime();
        }
        // Attached after the stored lengths are read, so every recalculation the listener triggers
        // uses them.
        addEventListener();
    }

    /**
     * 计算时间
     */
    private void calcMenseDate(String lastDate, String date) {
        //日历实例
        Calendar calendar = Calendar.getInstance();
        //日期格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // If date cannot be parsed, calendar keeps the current time, so the month length and the
        // generated date strings come from today's month instead.
        try {
            //得到日期
            Date parse = format.parse(date);
            if (null != parse) {
                //设置保存的日期
                calendar.setTime(parse);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //获取日历中天数
        int monthDays = sc.getDaysOfMonth(sc.isLeapYear(calendar.get(Calendar.YEAR)),
                calendar.get(Calendar.MONTH) + 1);
        // safeDate is the index in the viewed month where a cycle starts (k = 0): the days from
        // the month's first day to the recorded date. For a date recorded on the 5th of the viewed
        // month, safeDate = 4, so the menses begin on the 5th.
        int safeDate = Days.daysBetween(LocalDate.parse(date), LocalDate.parse(lastDate)).getDays();
        //日期集合
        List<String> dateList = new ArrayList<>();
        //生成当前视图月份一号日期
        for (int i = 0; i < monthDays; ) {
            //生成当前视图下的日期集合
            dateList.add(calendar.get(Calendar.YEAR) + "-"
                    + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                    + "-" + String.format("%02d", ++i));
        }
        // Each day index i is mapped to its cycle day k, from 0 to mCircleTime - 1, counted from
        // the start at index safeDate.
        for (int i = 0; i < monthDays; i++) {
            int k;
            //循环生成时间
            if ((k = i - safeDate) < 0) {
                // A negative difference is wrapped forward into range. With a 28-day cycle and
                // safeDate = 4, index 0 gives k = -4, then (28 - 4) % 28 = 24, so the 1st is cycle
                // day 24 and the 5th is cycle day 0.
                k = (mCircleTime - ((-k) % mCircleTime)) % mCircleTime;
            } else {
                // A recorded date before the viewed month makes safeDate negative, so k is already
                // positive here; for example safeDate = -10 and i = 20 give 30 % 28 = 2.
                k = k % mCircleTime;
            }
            //判断循环的天数是否处于月经期
            if (k < mLongTime) {
                LocalDate parse = LocalDate.parse(dateList.get(i));
                //添加到数组
                dateStringMap.put(parse, "0");
            } else {
                LocalDate date2 = LocalDate.parse(dateList.get(i));
                dateStringMap.put(date2, "1");
            }
            //判断排卵日期
            if (mCircleTime - 19 <= k && k <= mCircleTime - 10) {
                //判断排卵天数，排卵日
                if (k == mCircleTime - 14) {
                    // The window is cycle days mCircleTime - 19 to mCircleTime - 10, with the
                    // ovulation day at mCircleTime - 14; for 28 days that is days 9 to 18, with
                    // day 14 marked "3". It is written after the menses or other mark, so it
                    // replaces it. With a 20-day cycle and a 7-day period, days 1 to 6 fall in
                    // both ranges and end up as ovulation codes.
                    LocalDate ovulationDay = LocalDate.parse(dateList.get(i));
                    dateStringMap.put(ovulationDay, "3");
                } else {//排卵期
                    LocalDate ovulationDay = LocalDate.parse(dateList.get(i));
                    dateStringMap.put(ovulationDay, "2");
                }
            }
        }
        // The painter receives the whole accumulated map, including months viewed earlier, not
        // only the month just computed.
        mensesPainter.setDayTypeMap(dateStringMap);
    }

    /**
     * 变化日历类型的底部字符
     */
    private void changeTypeString(String day) {
        // The cases match the codes written by calcMenseDate; any other value leaves both labels
        // unchanged.
        switch (day) {
            case "0":
                mMensesTransTv.setText("月经期");
                mMensesDetailTv.setText(getString(R.string.menses_detail_one));
                mMensesTransTv.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext,
                        R.drawable.pg_mense_time), null, null, null);
                break;
            case "1":
                mMensesTransTv.setText("安全期");
                mMensesDetailTv.setText(getString(R.string.menses_detail_two));
                mMensesTransTv.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext,
                        R.drawable.pg_safe_time), null, null, null);
                break;
            case "2":
                mMensesTransTv.setText("排卵期");
                mMensesDetailTv.setText(getString(R.string.menses_detail_three));
                mMensesTransTv.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext,
                        R.drawable.pg_pailuan_time), null, null, null);
                break;
            case "3":
                mMensesTransTv.setText("排卵日");
                mMensesDetailTv.setText(getString(R.string.menses_detail_four));
                mMensesTransTv.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext,
                        R.drawable.pg_pailuan_day), null, null, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // 33 is the request code the settings button uses. On RESULT_OK this screen
                    // closes rather than recomputing, since the cycle lengths are read only in
                    // onCreate.
                    case 33:
                        finish();
                        break;
                }
                break;
        }
    }

    private void addEventListener() {
        //日历切换监听
        monthCalendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarChange(BaseCalendar baseCalendar, int year, int monthValue, LocalDate localDate, DateChangeBehavior dateChangeBehavior) {
                // Zero-padded so the built first-of-month string parses as yyyy-MM-dd; month 3
                // becomes "03".
                String month = String.format("%02d", monthValue);
                //获取记录的日期
                String date = "";
                // Without a stored entry, today's date is taken as the cycle start.
                if (menseTimeEntry == null) {
                    date = Utils.getDayDate(new Date());
                } else {
                    date = menseTimeEntry.getLastDate();
                }
                // The stored date is expected as yyyy-MM-dd; the days are counted from the viewed
                // page's first day.
                calcMenseDate(date, year + "-" + month + "-01");
                //设置月份
                mMonthTv.setText(year + "-" + month);
                //获取日期状态
                String pos = dateStringMap.get(localDate);
                // The map has no entry when localDate lies outside every month computed so far;
                // then the labels keep their previous text.
                if (!TextUtils.isEmpty(pos) && pos != null)
                    changeTypeString(pos);
            }
        });
        //切换上一个月
        lastMonthIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is recomputed in the change listener above, not in this handler.
                monthCalendar.toLastPager();
            }
        });
        //切换下一个月
        nextMonthIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthCalendar.toNextPager();
            }
        });
        //设置
        findViewById(R.id.setting_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MensesSettingActivity.class);
                // The result for request code 33 is handled in onActivityResult.
                startActivityForResult(intent, 33);
            }
        });
    }

    private void initView() {
        lastMonthIv = findViewById(R.id.last_month);
        nextMonthIv = findViewById(R.id.next_month);
        mMonthTv = findViewById(R.id.month_tv);
        mMensesTransTv = findViewById(R.id.menses_state_tv);
        monthCalendar = findViewById(R.id.month_view);
        // The painter is bound to this calendar; calcMenseDate supplies its day map on every page
        // change.
        mensesPainter = new MensesPainter(this, monthCalendar);
        monthCalendar.setCalendarPainter(mensesPainter);
        mMonthTv.setText(Utils.getMonthDate(new Date()));
        mMensesDetailTv = findViewById(R.id.menses_detail_tv);
    }
}

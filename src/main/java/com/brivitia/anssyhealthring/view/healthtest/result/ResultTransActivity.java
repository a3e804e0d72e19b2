/*
 * Explains one health index. It shows the score from the "score" extra as a large integer part and
 * a small fractional part, and moves a divider along a progress bar in proportion to that score.
 * It also fills a title, an icon and two description texts chosen by the "type" extra. onCreate
 * reads both extras, then initView lays out the score and changeView picks the texts for the type.
 */
package com.brivitia.anssyhealthring.view.healthtest.result;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.utils.Utils;
import com.jaeger.library.StatusBarUtil;

public class ResultTransActivity extends BaseActivity {
    private TextView mLargeNumTv, mSmallNumTv, mTransOneTv, mTransTwoTv, mDetailTv;
    private LinearLayout mDividerLayout;
    /**
     * Full bar length in pixels, built from 170 + 95 dp; the divider's left margin is a fraction
     * of it.
     */
    private int mTotalProgressLayoutWidth;
    private String score;
    private ImageView mDetailIv;
    private int type;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_trans);
        // Used both as text, split at the dot for display, and parsed as a float for the divider
        // position; it may be null or empty.
        score = getIntent().getStringExtra("score");

        // 0 when absent; only 1 to 7 change the texts in changeView.
        type = getIntent().getIntExtra("type", 0);
        initView();

        changeView();
    }

    private void initView() {
        mTransOneTv = findViewById(R.id.trans_one_tv);
        mTransTwoTv = findViewById(R.id.trans_two_tv);
        mDetailIv = findViewById(R.id.detail_iv);
        mDetailTv = findViewById(R.id.detail_tv);
        mLargeNumTv = findViewById(R.id.large_num_tv); //大号数字
        mSmallNumTv = findViewById(R.id.little_num_tv); //小号数字
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_layout));
        StatusBarUtil.setLightMode(this);
        mDividerLayout = findViewById(R.id.progress_divider_layout);
        mTotalProgressLayoutWidth = Utils.dpToPx(170 + 95, getResources()); //进度条的总长
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDividerLayout.getLayoutParams();

        if (!TextUtils.isEmpty(score)) {
            // The score is read as a percentage of the bar: "50" gives a left margin of half of
            // mTotalProgressLayoutWidth and "25" gives a quarter. An empty or absent score leaves
            // the layout's own margin.
            layoutParams.leftMargin = (int) ((Float.parseFloat(score) / 100) * mTotalProgressLayoutWidth);
            mDividerLayout.setLayoutParams(layoutParams);
        }

        if (!TextUtils.isEmpty(score) && score.contains(".")) {
            // The dot is a regex metacharacter, so it is escaped; "72.5" splits into "72" and "5",
            // shown as a large "72." and a small "5".
            String[] parts = score.split("\\.");
            mLargeNumTv.setText(parts[0] + ".");
            mSmallNumTv.setText(parts[1]);
        } else {
            // Without a dot the whole score goes into the large text, and the small text keeps its
            // layout value.
            mLargeNumTv.setText(score);
        }


    }

    private void changeView() {
        // Each case sets the title, the icon and two string resources together; any other type,
        // including the default 0, leaves all four as the layout defines them.
        switch (type) {
            case 1: //自律神经指数
                mDetailTv.setText("自律神经指数");
                mDetailIv.setImageResource(R.drawable.vector_drawable_shengqing);
                mTransOneTv.setText(getString(R.string.health_data_desc_zi_lv_shen_jing));
                mTransTwoTv.setText(getString(R.string.health_data_desc_remark3));
                break;
            case 2: //粒腺体指数
                mDetailTv.setText("粒腺体指数");
                mDetailIv.setImageResource(R.drawable.vector_drawable_lixianti);
                mTransOneTv.setText(getString(R.string.health_data_desc_li_xian_ti));
                mTransTwoTv.setText(getString(R.string.health_data_desc_remark4));
                break;
            case 3: //ATP指数
                mDetailTv.setText("ATP指数");
                mDetailIv.setImageResource(R.drawable.vector_drawable_atp);
                mTransOneTv.setText(getString(R.string.health_data_desc_atp));
                mTransTwoTv.setText(getString(R.string.health_data_desc_remark5));
                break;
            case 4: //血指数
                mDetailTv.setText("血指数");
                mDetailIv.setImageResource(R.drawable.vector_drawable_xue);
                mTransOneTv.setText(getString(R.string.health_data_dec_xue_zhi_shu));
                mTransTwoTv.setText(getString(R.string.health_data_desc_remark6));
                break;
            case 5: //气指数
                mDetailTv.setText("气指数");
                mDetailIv.setImageResource(R.drawable.vector_drawable_qizhishu);
                mTransOneTv.setText(getString(R.string.health_data_desc_qi_zhi_shu));
                mTransTwoTv.setText(getString(R.string.health_data_desc_remark7));
                break;
            case 6: //细胞纠结
                mDetailTv.setText("细胞纠结");
                mDetailIv.setImageResource(R.drawable.vector_drawable_xibao);
                mTransOneTv.setText(getString(R.string.health_data_desc_xi_bao_jiu_jie));
                mTransTwoTv.setText(getString(R.string.health_data_desc_remark8));
                break;
            // Type 7 pairs its description with remark2, while types 1 to 6 use remark3 to remark8
            // in order.
            case 7:
                mDetailTv.setText("内分泌指数");
                mDetailIv.setImageResource(R.drawable.vector_drawable_neifenmi);
                mTransOneTv.setText(getString(R.string.health_data_desc_nei_fen_mi));
                mTransTwoTv.setText(getString(R.string.health_data_desc_remark2));
                break;


        }
    }
}

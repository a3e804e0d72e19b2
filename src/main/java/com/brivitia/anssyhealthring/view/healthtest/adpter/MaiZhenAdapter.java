/*
 * Feeds a RecyclerView with rows that seem to repeat without end: the item count is fixed at
 * Integer.MAX_VALUE, and each position maps back into the data list by modulo, so its entries
 * cycle. Rows are inflated from item_mai_zhen and filled through MiaZhenHolder's three text views.
 */
package com.brivitia.anssyhealthring.view.healthtest.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.entry.JingluoEntry;

import java.util.List;

public class MaiZhenAdapter extends RecyclerView.Adapter<MiaZhenHolder> {
    private Context mContext;
    private List<JingluoEntry.DataBean> mList;
    public MaiZhenAdapter(Context context, List<JingluoEntry.DataBean> data) {
        mContext = context;
        // The list is kept as passed, not copied, so changes the caller makes show up after a
        // notify.
        mList = data;
    }

    @NonNull
    @Override
    public MiaZhenHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mai_zhen, parent, false);
        return new MiaZhenHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MiaZhenHolder holder, int position) {
        // An empty list leaves the row blank and also avoids a modulo by zero on the next line.
        if (mList.size() > 0) {
            // With 3 entries, position 7 shows entry 7 % 3 = 1.
            JingluoEntry.DataBean bean = mList.get(position % mList.size());
            holder.mTvName.setText(bean.getMeridian());
            holder.mTvXue.setText(bean.getAcupoint());
            holder.mTvScore.setText(String.valueOf(bean.getValue()));
        }
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

}

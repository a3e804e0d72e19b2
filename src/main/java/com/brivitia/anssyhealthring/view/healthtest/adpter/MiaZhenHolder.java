/*
 * Holds the three TextViews of one pulse-reading row, found by id once when the holder is built,
 * so MaiZhenAdapter's binding only sets their text.
 */
package com.brivitia.anssyhealthring.view.healthtest.adpter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;

public class MiaZhenHolder extends RecyclerView.ViewHolder {
    public TextView mTvName;
    public TextView mTvXue;
    public TextView mTvScore;
    public MiaZhenHolder(@NonNull View itemView) {
        super(itemView);
        mTvName = itemView.findViewById(R.id.tv_name);
        mTvXue = itemView.findViewById(R.id.tv_xue);
        mTvScore = itemView.findViewById(R.id.tv_score);
    }
}

/*
 * Lists the play URL variants of a video as rows of bitrate labels. The row whose bitrate equals
 * the selected string gets a visible circle, highlight text colour and background. The selection
 * is held as a string rather than an index, so calling setSelect and then notifyDataSetChanged
 * moves the mark.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.StringUtils;

import java.util.List;

public class DefinitionAdapter extends BaseAdapter {
    /**
     * Compared against PlayUrlInfo.bitrate; null or empty marks no row, and if several entries
     * share that bitrate, all of them are marked.
     */
    private String mDefaultSelect;
    private List<PlayUrlInfo> mList = null;
    private Context mContext = null;

    public DefinitionAdapter(Context context, List<PlayUrlInfo> list, String select) {
        mContext = context;
        mList = list;
        mDefaultSelect = select;
    }

    public void setSelect(String select) {
        mDefaultSelect = select;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class DefinitionViewHolder {
        TextView name;
        View view_circle;
        RelativeLayout pop_layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DefinitionViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.pop_episode_item, parent, false);
            holder = new DefinitionViewHolder();
            assert convertView != null;
            holder.name = (TextView) convertView.findViewById(
                    R.id.pop_epi_itemname);
            holder.view_circle = convertView.findViewById(R.id.pop_view_circle);
            holder.pop_layout = (RelativeLayout) convertView.findViewById(R.id.pop_layout);

            convertView.setTag(holder);
        } else {
            holder = (DefinitionViewHolder) convertView.getTag();
        }

        PlayUrlInfo result = mList.get(position);
        holder.name.setText(result.bitrate);
        // Each branch sets visibility, text colour and background, so a recycled row that was
        // marked is fully reset.
        if (!StringUtils.isEmpty(mDefaultSelect) && mDefaultSelect.equals(result.bitrate)) {
            holder.view_circle.setVisibility(View.VISIBLE);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.pop_definition_circle_color));
            holder.pop_layout.setBackgroundColor(mContext.getResources().getColor(R.color.pop_backgroud));
        } else {
            // INVISIBLE rather than GONE keeps the circle's space, so unmarked labels stay aligned
            // with the marked one.
            holder.view_circle.setVisibility(View.INVISIBLE);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.pop_text));
            holder.pop_layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        return convertView;
    }
}

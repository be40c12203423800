/*
 * Feeds the strings of an array to a Spinner, giving one layout two looks. getView draws the
 * closed spinner with red text, a down-arrow icon and its separator hidden. getDropDownView draws
 * each row of the open list on a white background with even padding. Both cache child views in a
 * ViewHolder kept as the view's tag, and getItem returns the array string at the position.
 */
package Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import lanrilio.blooddonorhub.R;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context mContext;
    private String[] itemList;
    /**
     * Background colour given to each drop-down row and to its text view.
     */
    int colorwhite = Color.WHITE;

    public CustomSpinnerAdapter(Context context, String[] items) {
        itemList = items;
        mContext = context;
    }

    @Override
    public int getCount() {
        return itemList.length;
    }

    @Override
    public Object getItem(int position) {
        return itemList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.spineer_item, null);

            holder = new ViewHolder();

            holder.tvBGName = (TextView) convertView.findViewById(R.id.BGName);

            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.c_spinner_back);
            // Padding and backgrounds are set only when the row is inflated; setPadding takes
            // pixels, so each side gets 16 px.
            holder.tvBGName.setPadding(16, 16, 16, 16);
            holder.mainLayout.setBackgroundColor(colorwhite);

            holder.tvBGName.setBackgroundColor(colorwhite);
            holder.vSprator = convertView.findViewById(R.id.saprator);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is rebound on every call because a recycled row may have shown a different
        // item.
        holder.tvBGName.setText(itemList[position]);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.spineer_item, null);

            holder = new ViewHolder();

            holder.tvBGName = (TextView) convertView.findViewById(R.id.BGName);

            holder.vSprator = convertView.findViewById(R.id.saprator);
            // The closed view gets 25 px of padding left and right, 4 px on top and none at the
            // bottom.
            holder.tvBGName.setPadding(25, 4, 25, 0);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvBGName.setText(itemList[position]);
        // Colour, arrow icon, text size and separator visibility are reapplied on every call, not
        // only when the row is inflated.
        holder.tvBGName.setTextColor(Color.parseColor("#FF5353"));

        Drawable img = ContextCompat.getDrawable(mContext,
                R.mipmap.ic_spineer_down);

        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
        // first set to its minimum width and height.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        holder.tvBGName.setCompoundDrawables(null, null, img, null);
        // The one-argument setTextSize uses scaled pixels, so 17 means 17 sp.
        holder.tvBGName.setTextSize(17);
        holder.vSprator.setVisibility(View.GONE);

        return convertView;
    }

    public class ViewHolder {

        TextView tvBGName;

        RelativeLayout mainLayout;
        View vSprator;

    }

}

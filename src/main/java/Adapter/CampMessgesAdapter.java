/*
 * Feeds a list view with one row per CampMessages entry, showing its title, message text and date
 * string. getCount and getItem read straight from the list given to the constructor, and getView
 * either builds a new row with its ViewHolder or reuses a recycled one, then fills the three text
 * views from the entry at that position.
 */
package Adapter;

import Helper.AppSettings;

import Model.CampMessages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lanrilio.blooddonorhub.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for a camp's messages: title, message and date.
 */
public class CampMessgesAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list itself, so the adapter and the caller share one
     * list object.
     */
    public List<CampMessages> messagesList = new ArrayList<>();
    Context mContext;

    public CampMessgesAdapter(Context context, List<CampMessages> _list) {
        mContext = context;
        messagesList = _list;
    }

    @Override
    public int getCount() {
        return messagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return messagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an entry only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final ViewHolder holder;

        // Fonts are applied once, when a row is first inflated; a recycled row keeps its holder in
        // the view tag and only gets new text.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.camp_message_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.message = (TextView) convertView.findViewById(R.id.tv_message);
            holder.date = (TextView) convertView.findViewById(R.id.tv_msg_date);
            AppSettings.TVOnlyFontStyle(holder.title);
            AppSettings.TVOnlyFontStyle(holder.message);
            AppSettings.TVOnlyFontStyle(holder.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CampMessages campMessage = messagesList.get(position);
        holder.title.setText(campMessage.getTitle());
        holder.message.setText(campMessage.getMessage());
        holder.date.setText(campMessage.getMessageDateStr());

        return convertView;
    }

    public class ViewHolder {

        TextView title;
        TextView message;
        TextView date;

    }
}

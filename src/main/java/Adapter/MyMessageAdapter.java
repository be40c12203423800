/*
 * Lists messages, one row each with a label, the sent date and the message text. The label depends
 * on whether the message's owner id matches the user id given to the constructor.
 */
package Adapter;

import Helper.AppSettings;

import Model.Messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lanrilio.blooddonorhub.R;

import java.util.ArrayList;
import java.util.List;

public class MyMessageAdapter extends BaseAdapter {

    private List<Messages> messagesList = new ArrayList<>();
    Context mContext;
    /**
     * The viewing user's id, compared with each message's owner id to choose the row label.
     */
    private long UserId;

    public MyMessageAdapter(Context context, List<Messages> _list, long userId) {
        mContext = context;
        messagesList = _list;
        UserId = userId;
    }

    @Override
    public int getCount() {
        return messagesList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, not the Messages item at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final ViewHolder holder;

        // Views are inflated and cached only when there is no row to reuse; fonts and texts below
        // are set on every call.
        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.my_messages_list_item, null);
            holder = new ViewHolder();

            holder.messagecount = (TextView) convertView.findViewById(R.id.tv_msg_count);
            holder.date = (TextView) convertView.findViewById(R.id.tv_msg_date);
            holder.message = (TextView) convertView.findViewById(R.id.tv_message);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        AppSettings.TVOnlyFontStyle(holder.messagecount);
        AppSettings.TVOnlyFontStyle(holder.date);
        AppSettings.TVOnlyFontStyle(holder.message);


        // The owner sees a reply count, for example 3 replies gives "3 reply(s)"; any other user
        // sees "RESPONDED".
        if (messagesList.get(position).getOwnerId() == UserId) {
            holder.messagecount.setText(String.valueOf(messagesList.get(position).getNoOfReplies()) + " reply(s)");
        } else {
            holder.messagecount.setText("RESPONDED");
        }

        // The date and text values must be non-null, because toString is called on them.
        holder.date.setText(String.valueOf(messagesList.get(position).getSentOnStr().toString()));
        holder.message.setText(String.valueOf(messagesList.get(position).getMessageDesc().toString()));

        return convertView;
    }

    public class ViewHolder {

        public TextView messagecount;
        TextView date;
        TextView message;

    }
}

/*
 * Turns a pushed notification's extras into a small dialog and, when OK is pressed, routes to one
 * of three screens according to the Type extra. Details reach the target screens through their
 * static fields, which are set just before startActivity. The dialog finishes itself after the
 * launch.
 */
package lanrilio.blooddonorhub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dialog-style screen for a pushed notification. OK opens the screen that matches Type in its place,
 * and the cancel image closes it.
 */
public class NotiAlert extends Activity implements View.OnClickListener {

    /**
     * Each string is copied from the launching intent's extras in onCreate and read again later by
     * the OK listener.
     */
    private TextView tvNotiTitle, tvNotiMsg;
    private Button ok;
    private String title;
    private String type;
    private String message;
    private String UserId;
    private String UserName;
    private String MessageDate;
    private String MessageId;
    private String UserProfilePic;
    private Context mContext;
    private ImageView cancel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.noti_dialog);

        ok = (Button) findViewById(R.id.btnOk);
        cancel = (ImageView) findViewById(R.id.image_cancel);

        // The launching intent must carry extras and a Title, since getExtras() and title are
        // dereferenced without checks; any other missing key comes back null.
        title = getIntent().getExtras().getString("Title");
        message = getIntent().getExtras().getString("message");
        UserId = getIntent().getExtras().getString("UserId");
        UserName = getIntent().getExtras().getString("UserName");
        MessageDate = getIntent().getExtras().getString("MessageDate");
        type = getIntent().getExtras().getString("Type");
        MessageId = getIntent().getExtras().getString("MessageId");
        UserProfilePic=getIntent().getExtras().getString("UserProfilePic");

        tvNotiTitle = (TextView) findViewById(R.id.tv_notiTitle);
        tvNotiMsg = (TextView) findViewById(R.id.tvNotiMessage);


        tvNotiTitle.setText(title.toString());
        mContext=this;
        tvNotiMsg.setText(message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent pupInt;
                // Type is compared as a string and must be present. "0" fills MessageActivity's
                // static fields, "4" treats MessageId as a camp id, and any other value opens the
                // reply screen for MessageId.
                if (type.equals("0")) {

                    MessageActivity.UserId = UserId;
                    MessageActivity.UserName = UserName;
                    MessageActivity.Message = message;
                    MessageActivity.MessageDate = MessageDate;
                    MessageActivity.MessageId = MessageId;
                    MessageActivity.UserPic= UserProfilePic;
                    MessageActivity.Title=title;
                    pupInt = new Intent(mContext, MessageActivity.class);
                    pupInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                }
                else if(type.equals("4")){
                    // MessageId must be a decimal integer here: "17" selects camp 17, and any
                    // other text throws NumberFormatException.
                    CampDetailsActivity.mCampId=Integer.parseInt(MessageId);
                    pupInt = new Intent(mContext, CampDetailsActivity.class);
                    // If a CampDetailsActivity already exists in the task, CLEAR_TOP removes the
                    // activities above it instead of stacking another instance.
                    pupInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pupInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                else {
                    MessageReplyActivity.MessageId = MessageId;
                    pupInt = new Intent(mContext, MessageReplyActivity.class);
                    pupInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                mContext.startActivity(pupInt);
                // Finishing after the launch removes the dialog from the back stack.
                finish();
            }
        });
        cancel.setOnClickListener(this);
    }

    /**
     * Handles only the cancel image, which is registered with this activity as its listener; OK
     * has its own listener.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}

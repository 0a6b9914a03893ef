/*
 * Supplies the recent-activity lists and keeps the recent-chats table current. The three list
 * getters fetch calls, transactions or both from Recent, then merge consecutive entries that share
 * a number and type. getTypeIcon maps a call or transaction type to its icon. addToRecentChat
 * updates or creates a chat's recent row on a background thread. selectedRecent is a static slot
 * shared across instances.
 */
package solnevio.com.voice.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import solnevio.com.voice.R;
import solnevio.com.voice.model.Call;
import solnevio.com.voice.model.Recent;
import solnevio.com.voice.model.RecentChats;
import solnevio.com.voice.model.Transactions;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.XmppMessage;
import solnevio.com.voice.view.BlaBlaHome;

import java.util.ArrayList;

public class RecentController
{
    public static final String MethodTag = "RecentController , Method==> ";
    public static final String ExceptionTag = "RecentController , Exception==> ";
    Context context;
    /**
     * Static, so every instance shares one selection and it remains set apart from any controller.
     */
    public static Recent selectedRecent;

    public RecentController(Context context)
    {
        this.context = context;
    }

    /**
     * Merges runs, not all duplicates: a record joins the previous group only when both its number
     * and its type match that group's head. For example, A-call, A-call, B-call, A-call give three
     * rows, and the first row holds one grouped extra. Order is kept, and heads are changed in
     * place, so each head's groupedRecent list must be non-null.
     */
    private ArrayList<Recent> groupRecentRecords(ArrayList<Recent> recent)
    {
        ArrayList<Recent> groupedRecent = new ArrayList<Recent>();

        // Empty input gives an empty list. The loop starts at 1 because record 0 seeds the first
        // group.
        if (recent.size() > 0)
            groupedRecent.add(recent.get(0));

        for (int i=1; i<recent.size(); i++)
        {
            int index = groupedRecent.size()-1;
            // The head's contactNumber must be non-null, because equals is called on it.
            if (groupedRecent.get(index).contactNumber.equals(recent.get(i).contactNumber) &&
                groupedRecent.get(index).recentType == recent.get(i).recentType)
            {

                groupedRecent.get(index).groupedRecent.add(recent.get(i));
            }
            else
            {
                groupedRecent.add(recent.get(i));
            }
        }

        return groupedRecent;
    }

    /**
     * The three getters differ only in their Recent query. Grouping merges adjacent rows only, so
     * the query's order decides what gets merged.
     */
    public ArrayList<Recent> getAllRecent()
    {
        ArrayList<Recent> recent = Recent.getAllRecent();

        return groupRecentRecords(recent);
    }

    public ArrayList<Recent> getRecentCalls()
    {
        ArrayList<Recent> recent = Recent.getAllRecentCalls();

        return groupRecentRecords(recent);
    }

    public ArrayList<Recent> getRecentTransaction()
    {
        ArrayList<Recent> recent = Recent.getAllRecentTransactions();

        return groupRecentRecords(recent);
    }

    /**
     * Call and transaction type constants share one switch, so their values must all differ or it
     * will not compile. The literal 8 shows the canceled icon, and any other unlisted type returns
     * null.
     */
    public Bitmap getTypeIcon(int type)
    {
        Bitmap bitmap = null;

        switch(type)
        {
            case Call.TYPE_OUTGOING:
                bitmap = (BlaBlaHome.getImageManager().getBitmap(R.drawable.sym_call_outgoing));
                break;
            case Call.TYPE_INCOMING:
                bitmap = (BlaBlaHome.getImageManager().getBitmap(R.drawable.sym_call_incoming));
                break;
            case Call.TYPE_MISSED:
                bitmap = (BlaBlaHome.getImageManager().getBitmap(R.drawable.stat_notify_missed_call));
                break;

            case Transactions.TYPE_INTERNATIONAL_TOPUP:
                bitmap = (BlaBlaHome.getImageManager().getBitmap(R.drawable.topup_service));
                break;

            case Transactions.TYPE_BLABLA_TOPUP:
                bitmap = (BlaBlaHome.getImageManager().getBitmap(R.drawable.balance_transfer));
                break;

            case Transactions.TYPE_VOUCHER:
                bitmap = (BlaBlaHome.getImageManager().getBitmap(R.drawable.voucher));
                break;

            case 8:
                bitmap = (BlaBlaHome.getImageManager().getBitmap(R.drawable.canceled));
                break;
        }
        return  bitmap;
    }

    /**
     * Each call starts a new thread, so this returns before the database changes, and the caller
     * cannot rely on the row being updated yet. Exceptions are only logged.
     */
    public void addToRecentChat(final XmppMessage message, final RecentChats.RecentType recentType)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // One update at a time, so a read and the write that follows it are not
                // interleaved with another message or receipt for the same chat.
                synchronized (RecentController.this)
                {
                    try
                    {
                        // Looks up the existing recent row by the message's participant.
                        RecentChats recentChats = RecentChats.getRecentChatByJid(message.participant);
                        if (recentChats != null)
                        {
                            // A new message overwrites every displayed field. It names the row
                            // after the jid and ties it to the logged-in account, which must be
                            // set or the update is logged and skipped.
                            if (recentType == RecentChats.RecentType.newMessage)
                            {
                                recentChats.jid = message.participant;
                                recentChats.lastMessage = message.body;
                                recentChats.name = recentChats.jid;
                                recentChats.messageId = message.xmppId;
                                recentChats.date = message.date;
                                recentChats.delivery = message.deliveryStatus;
                                recentChats.messageType = message.type;
                                recentChats.userProfileId = UserProfile.loggedInAccount.id;
                                recentChats.update();
                            }
                            else if (recentType == RecentChats.RecentType.deliveryMessage)
                            {
                                // A delivery receipt changes the row only when it matches the
                                // message currently shown as last, so receipts for older messages
                                // leave the row untouched.
                                if (recentChats.messageId.equals(message.xmppId))
                                {
                                    recentChats.messageType = message.type;
                                    recentChats.delivery = message.deliveryStatus;
                                    recentChats.userProfileId = UserProfile.loggedInAccount.id;
                                    recentChats.update();
                                }
                            }
                        }
                        else
                        {
                            // When no row exists, only a new message creates one; a receipt for an
                            // unknown chat does nothing.
                            if (recentType == RecentChats.RecentType.newMessage)
                            {
                                recentChats = new RecentChats();
                                recentChats.messageId = message.xmppId;
                                recentChats.jid = message.participant;
                                recentChats.lastMessage = message.body;
                                recentChats.name = recentChats.jid;
                                recentChats.date = message.date;
                                recentChats.delivery = message.deliveryStatus;
                                recentChats.messageType = message.type;
                                recentChats.insert();
                            }
                        }
                    }
                    catch (Exception ec)
                    {
                        Log.d("com.solneVio", ExceptionTag, ec);
                    }
                }
            }
        });
        thread.start();
    }
}

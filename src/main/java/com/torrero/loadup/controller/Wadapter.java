/*
 * Shows wallet vouchers, each with its code and status, and offers three actions per card. A long
 * press deletes the voucher after a prompt, a tap asks before dialling a recharge with the
 * voucher's code, and the icon shares the code with a link through the apps that accept plain
 * text. Sharing also records an event with Firebase Analytics, whose instance is taken once in the
 * constructor. The list passed in is held and changed in place by removeItem.
 */
package com.torrero.loadup.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrero.loadup.R;
import com.torrero.loadup.models.UssdData;
import com.torrero.loadup.models.WalletData;
import com.torrero.loadup.util.Dail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Wadapter extends RecyclerView.Adapter<Wadapter.myViewholder>  {

    List<WalletData> items;
    Context context;
    LayoutInflater inflater;
    FirebaseAnalytics analytics;

    public class myViewholder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView statusView;
        ImageView iconView ;
        CardView walletCard ;

        public myViewholder(View v) {
            super(v);
            v = itemView;
            statusView = v.findViewById(R.id.wallet_status);
            numberView = v.findViewById(R.id.wallet_number);
            iconView = v.findViewById(R.id.wallet_icon);
            walletCard = v.findViewById(R.id.walletcard);
        }
    }

    public Wadapter(Context ctx, List<WalletData> codesItem){
        context = ctx;
        items = codesItem;
        inflater = LayoutInflater.from(ctx);
        analytics = FirebaseAnalytics.getInstance(ctx);

    }
    @Override
    public myViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.card_wallet, parent,false);
        return new myViewholder(view);
    }

    @Override
    public void onBindViewHolder(myViewholder holder, final int position) {

        holder.numberView.setText(items.get(position).getCode());
        holder.statusView.setText(items.get(position).getStatus());
        // Captured so the listeners act on this voucher, not on whatever sits at this position
        // later.
        final WalletData wallet = items.get(position);

        holder.walletCard.setOnLongClickListener( new View.OnLongClickListener() {
            public boolean onLongClick(View view) {

                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.delete)
                        .setMessage(R.string.sure)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeItem(wallet);
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
                // Returning true consumes the long press, so the recharge prompt does not also
                // open.
                return true;
            }
        });

        holder.walletCard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is dialled unless the user confirms.
                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.recharge)
                        .setMessage(R.string.wallate_popup)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The recharge needs a UssdData row named exactly "Airtime". If
                                // none exists, nothing is dialled. That row's code is dialled
                                // with this wallet's code as the second argument.
                                List<UssdData> codes  = UssdData.find(UssdData.class, "name = ?", "Airtime");
                                if (codes.isEmpty())
                                    return;
                                String airtimeCode = codes.get(0).getCode();
                                Dail.call(view.getContext(), airtimeCode,wallet.getCode(),true);
                            }})
                        .setNegativeButton(android.R.string.no, null).show();

            }
        });

        holder.iconView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = "";
                String descrip = "";
                try {
                    // The title and description are URL-encoded for the query string; Java always
                    // supports UTF-8, so the catch is not expected to run, and if it did both
                    // would stay empty.
                    title = URLEncoder.encode("Received voucher","utf-8");
                    descrip = URLEncoder.encode("Click here to Recharge","utf-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The voucher code goes into v_code unencoded, and the package name, title and
                // description follow as apn, st and sd.
                String lincode = "https://your-app-id.app.goo.gl/?link=https://app.example/?v_code="+wallet.getCode()+
                        "&apn=com.torrero.loadup&st="+title+"&sd="+descrip;
                Intent sin = new Intent();
                // The shared text holds the code on its own before the link.
                String msg = "Code : "+wallet.getCode()+" "+lincode;
                sin.setAction(Intent.ACTION_SEND);
                sin.putExtra(Intent.EXTRA_TEXT, msg);
                sin.setType("text/plain");
                // ACTION_SEND with type text/plain lets the system offer the apps that take shared
                // text.
                context.startActivity(sin);

                // Every share logs a share event with item name voucher_sharing, then sets
                // collection on, a minimum session duration of 1000 ms and the On_Voucher_shared
                // user property, all repeated on each tap.
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_NAME, "voucher_sharing");
                analytics.logEvent("share", b);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(1000);
                analytics.setUserProperty("On_Voucher_shared", "voucher_shared");
            }
        });


    }

    /**
     * The voucher leaves the list before notifyItemRemoved so the count matches, and delete()
     * removes its stored record.
     */
    public void removeItem(WalletData wdata) {
        int position = items.indexOf(wdata);
        items.remove(position);
        wdata.delete();
        notifyItemRemoved(position);
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (items == null) ? 0 : items.size();
    }

}

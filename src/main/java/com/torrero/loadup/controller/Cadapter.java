/*
 * Shows a list of UssdData records as cards and turns taps on a card into actions. A tap dials the
 * stored code or, for items marked for the camera, hands the code to HomeActivity. A long press
 * asks before deleting. The edit icon opens a form that writes changes to DatabaseApi and to the
 * list. The adapter keeps the list it was given and changes it in place, and it calls a notify
 * method after each change so the list, the database and the shown rows stay in step.
 */
package com.torrero.loadup.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrero.loadup.R;
import com.torrero.loadup.models.DatabaseApi;
import com.torrero.loadup.models.UssdData;
import com.torrero.loadup.ui.HomeActivity;
import com.torrero.loadup.util.Dail;

import java.util.List;

public class Cadapter extends RecyclerView.Adapter<Cadapter.myViewholder>  {

    List<UssdData> items;
    /**
     * Used only for edits; deletions go through the record's own delete().
     */
    DatabaseApi database = new DatabaseApi();
    Context context;
    LayoutInflater inflater;

    public class myViewholder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        ImageView editIcon ;
        LinearLayout cardLayout ;
        CheckBox selectedCheckBox ;

        public myViewholder(View v) {
            super(v);
            v = itemView;
            nameView = v.findViewById(R.id.ussd_card_name);
            codeView = v.findViewById(R.id.ussd_card_code);
            cardLayout = v.findViewById(R.id.ussd_card_view);
            selectedCheckBox = v.findViewById(R.id.ussd_card_chkSelected);
            editIcon = v.findViewById(R.id.ussd_card_edit);
        }
    }

    public Cadapter(Context ctx, List<UssdData> codesItem){
        context = ctx;
        items = codesItem;
        inflater = LayoutInflater.from(ctx);
    }
    @Override
    public myViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ussd_card, parent,false);
        return new myViewholder(view);
    }

    @Override
    public void onBindViewHolder(myViewholder holder, final int position) {

        holder.codeView.setText(items.get(position).getCode());
        holder.nameView.setText(items.get(position).getName());
        // parseBoolean gives true only for the text true in any case, so any other stored value
        // shows the box unchecked.
        holder.selectedCheckBox.setChecked(Boolean.parseBoolean(items.get(position).getWithCam()));
        // Captured here so that a tap, a long press or an edit acts on this object, even if rows
        // have moved since it was bound.
        final UssdData item = items.get(position);
        holder.cardLayout.setOnLongClickListener( new View.OnLongClickListener() {
            public boolean onLongClick(View view) {

                // The names Airtime and Balance, in any case, cannot be deleted; the toast shows
                // the can_not_delete text followed by the name, centred on screen.
                if(item.getName().equalsIgnoreCase("Airtime") || item.getName().equalsIgnoreCase("Balance")){
                    Toast toast = Toast.makeText(view.getContext(), view.getContext().getText(R.string.can_not_delete)+" "+item.getName() , Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                else{
                    // Deletion runs only from the positive button; the negative button just closes
                    // the dialog.
                    new AlertDialog.Builder(view.getContext())
                            .setTitle(R.string.delete)
                            .setMessage(R.string.sure)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    removeItem(item);
                                }})
                            .setNegativeButton(android.R.string.no, null).show();

                }
                // Returning true consumes the long press, so the tap listener does not also run.
                return true;
            }
        });


        holder.cardLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the text false, in any case, dials directly with an empty second argument.
                // Any other value takes the camera path, which casts context to HomeActivity, so
                // the adapter must be built with that activity whenever such items exist.
                if(item.getWithCam().equalsIgnoreCase("false")){
                    Dail.call(context, item.getCode(),"",false);
                }else{

                    ((HomeActivity)context).showCamTopup(item.getCode());
                }

            }
        });

        holder.editIcon.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        LayoutInflater layoutInflater = LayoutInflater.from(view.getContext());
                        View promptView = layoutInflater.inflate(R.layout.prompts, null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());

                        alertDialogBuilder.setView(promptView);
                        final EditText codeNameEdit = promptView.findViewById(R.id.edit_codename);
                        final EditText codeNumberEdit = promptView.findViewById(R.id.edit_codenum);
                        final CheckBox includeCam = promptView.findViewById(R.id.withcam);

                        // The form starts from the captured item's current values.
                        includeCam.setChecked(Boolean.parseBoolean(item.getWithCam()));
                        codeNameEdit.setText(item.getName());
                        codeNumberEdit.setText(item.getCode());

                        // For the two protected names the name field loses its key listener, so it
                        // can't be typed into, while the code and the camera box stay editable;
                        // the old listener is kept in the view's tag.
                        if(item.getName().equalsIgnoreCase("airtime") || item.getName().equalsIgnoreCase("balance") )
                        {
                            codeNameEdit.setTag( codeNameEdit.getKeyListener() );
                            codeNameEdit.setKeyListener(null);
                        }

                        // setup a dialog window
                        alertDialogBuilder.setCancelable(false)
                                .setPositiveButton(context.getText(R.string.update), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        String name = codeNameEdit.getText().toString();
                                        String code = codeNumberEdit.getText().toString();
                                        boolean with_cam = includeCam.isChecked();
                                        // If getId throws, as when the id is null and cannot be
                                        // unboxed to long, codeID stays 0 and 0 is the id written
                                        // below.
                                        long codeID = 0;
                                        try{ codeID =   item.getId();
                                        }catch (Exception e){}
                                        // The database write and the list change run only when the
                                        // list has entries.
                                        if(items != null && items.size() > 0){
                                            // The long id is cast to int for this call, so an id
                                            // above Integer.MAX_VALUE would wrap to a different
                                            // number.
                                            database.updateUssdData((int)codeID,code,name,String.valueOf(with_cam));
                                            // The list entry is replaced with a new object built
                                            // from the edited fields, keeping the row's id.
                                            UssdData edited = new UssdData(code, name, String.valueOf(with_cam));
                                            edited.setId(codeID);
                                            // indexOf finds the captured object by equals, so the
                                            // replacement lands on that item's current row.
                                            items.set( items.indexOf(item), edited);
                                            notifyDataSetChanged();
                                        }
                                    }
                                })
                                .setNegativeButton(context.getText(R.string.cancel), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                    }
                                });

                        // create an alert dialog
                        AlertDialog alertD = alertDialogBuilder.create();

                        alertD.show();

                    }
                });

    }

    /**
     * The list shrinks before notifyItemRemoved so the adapter count matches what RecyclerView
     * expects, and delete() removes the stored record.
     */
    public void removeItem(UssdData data) {
        int position = items.indexOf(data);
        items.remove(position);
        data.delete();
        notifyItemRemoved(position);
    }
    /**
     * position must be a valid index into items; data takes over the id of the row there. The call
     * redraws every row, not just the changed one.
     */
    public void updateItem(int position, UssdData data) {

        // The id is copied before the database write so the update addresses the row already
        // stored at that position.
        data.setId(items.get(position).getId());
        database.updateUssdData(data.getId().intValue(),data.getCode(), data.getName(),data.getWithCam());
        items.set( position, data);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (items == null) ? 0 : items.size();
    }

}

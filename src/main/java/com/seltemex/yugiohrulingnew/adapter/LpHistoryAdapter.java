/*
 * Lists LPStory entries as rows that show an operation number, a player and a value, each with a
 * delete icon. Tapping the icon opens a confirmation dialog. Yes calls undoOperation on the
 * CalculatorFragment given to the constructor, passing the number read from that row. Rows are
 * recycled, and their text is rebound on every call while the click handler is attached only once
 * per inflated row.
 */
package com.seltemex.yugiohrulingnew.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltemex.yugiohrulingnew.R;
import com.seltemex.yugiohrulingnew.calculator.CalculatorFragment;
import com.seltemex.yugiohrulingnew.model.LPStory;

import java.util.List;

public class LpHistoryAdapter extends ArrayAdapter<LPStory> {
    Context context;
    /**
     * The fragment that undo requests go to from the confirmation dialog.
     */
    CalculatorFragment listener;

    public LpHistoryAdapter(Context context, int layoutResourceId, List<LPStory> list, CalculatorFragment fragment) {
        super(context, layoutResourceId, list);
        this.context = context;
        this.listener = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = convertView;

        LPStory story = getItem(position);

        LpViewHolder holder = null;

        // The click listener is attached only when a row is first inflated. A recycled row may
        // show another position later, so the handler cannot capture story or position. It reads
        // the operation number from the row's text at the moment of the click.
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_single_row_layout, null);

            holder = new LpViewHolder();
            holder.playerView = (TextView) view.findViewById(R.id.player_name);
            holder.operationView = (TextView) view.findViewById(R.id.operation);
            holder.numberView = (TextView) view.findViewById(R.id.op_number);
            holder.deleteButton = (ImageView) view.findViewById(R.id.deleteOp);
            // A final copy of the row, so the anonymous listeners can reach the row's number view.
            final View rowView = view;

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("Undo this LP edit");

                    // Because the dialog is not cancelable, back or an outside tap does not close
                    // it. Only Yes or No does.
                    alert.setMessage("Are you sure?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    TextView numberView = (TextView) rowView.findViewById(R.id.op_number);
                                    // The text parsed here was written by Integer.toString at the
                                    // bind step, so it is a plain decimal such as "12", which
                                    // becomes 12.
                                    listener.undoOperation(Integer.valueOf(numberView.getText().toString()), true);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    alert.create().show();
                }
            });
            view.setTag(holder);
        } else {
            holder = (LpViewHolder) view.getTag();
        }

        // Binding runs for both new and recycled rows, so the number the delete handler reads
        // always belongs to the story now shown.
        holder.numberView.setText(Integer.toString(story.getOpNumber()));
        holder.playerView.setText(story.getPlayer());
        holder.operationView.setText(story.getValue());

        return view;
    }

    /**
     * Holder for one row's three text views and its delete icon, kept as the row view's tag.
     */
    private class LpViewHolder {
        public TextView playerView;
        public TextView operationView;
        public TextView numberView;
        public ImageView deleteButton;
    }
}

/*
 * Lists a terminal's programs by name for a swipe-to-dismiss list, with an undo row from the same
 * library. Programs whose names appear in disabledNames are drawn with a tagged layout and
 * reported as disabled, so clicks on them are ignored. update swaps the programs, the disabled
 * names and the playing program together and refreshes the list.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.ProgramContent;
import com.evratia.ledmanager.app.model.TerminalPlayingProgam;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.List;

public class TerminalProgramAdapter extends ArrayAdapter<String> implements UndoAdapter {
    private Context context;
    private List<ProgramContent> programs;
    private List<String> disabledNames;
    private TerminalPlayingProgam playingProgram;
    public TerminalProgramAdapter(Context context, List<ProgramContent> programs,List<String> disabledNames, TerminalPlayingProgam playingProgram) {
        this.context = context;
        this.disabledNames = disabledNames;
        this.playingProgram = playingProgram;
        this.programs = programs;
    }
    @Override
    public View getUndoView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.undo_row, parent, false);
        }
        return view;
    }
    @Override
    public View getUndoClickView(View undoView) {
        return undoView.findViewById(R.id.undo_row_undobutton);
    }
    public void update(List<ProgramContent> list,List<String> disabledNames, TerminalPlayingProgam playingProgram){
        this.programs = list;
        this.disabledNames = disabledNames;
        this.playingProgram = playingProgram;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null program list counts as empty.
        if(programs != null)
            return programs.size();
        return 0;
    }

    @Override
    public long getItemId(int i) {
        // Ids come from each program object's hashCode and are declared stable, so they follow the
        // objects rather than positions.
        return programs.get(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view ;
        // convertView is not reused; each call inflates the layout matching the row's kind, so a
        // recycled view of the other kind never shows up.
        if(disabledNames.contains(programs.get(position).getName())){
            view = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item_tag, null);
            ((TextView)view.findViewById(R.id.tv_name_tag)).setText(programs.get(position).getName());
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, null);
            ((TextView) view.findViewById(R.id.item_program_text)).setText(programs.get(position).getName());
        }
        return view;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled rows return false so the list ignores clicks on them, logging the name each
        // time; other rows defer to the base class.
        if(disabledNames.contains(programs.get(position).getName())){
            Log.i("TerminalProgramAdapter", programs.get(position).getName());
            return false;
        }
        return super.isEnabled(position);
    }
}

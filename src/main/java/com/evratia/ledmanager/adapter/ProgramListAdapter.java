/*
 * Lists saved programs, each stored as a .vsn file with a .jpg thumbnail of the same name in the
 * app's "vsns" external files directory, and offers open, rename, upload and delete actions for
 * each row. Opening goes through a storage permission request and then selectProgram, which
 * reports to the ProgramActionListener. Renaming runs through a validated dialog and RenameTask.
 * Uploading parses the file in CheckAndUploadTask, checks the first page with checkProgramStatus,
 * then calls VsnFileHelper.startUpload or shows a warning. The name list, one popup menu and one
 * rename dialog are shared by all rows.
 */
package com.evratia.ledmanager.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evratia.commondata.LedTerminateInfo;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.VsnFile;
import com.evratia.ledmanager.app.terminal.TerminalListFragment;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.util.FileUtil;
import com.evratia.ledmanager.util.VsnFileHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * onBindViewHolder casts each holder to ProgramViewHolder, which holds because onCreateViewHolder
 * always builds holders through createProgramViewHolder.
 */
public class ProgramListAdapter extends RecyclerView.Adapter {
    private static final String logTag = ProgramListAdapter.class.getSimpleName();
    /**
     * Names without extension; each name maps to <vsnDir>/<name>.vsn and <name>.jpg, and a row's
     * adapter position indexes this list. It is the caller's own list reference, so updateItem and
     * deleteProgram change the caller's list too.
     */
    private List<String> programNames;
    /**
     * RenameTask calls this without a null check, so it must be set before any rename can finish.
     */
    private OnChangeListener changeListener;
    private ProgramActionListener selectListener;
    private AdvancedActivity activity;
    /**
     * A single popup reused by every row; each menu tap replaces its content view.
     */
    private PopupWindow menuPopup;
    private Context context;
    /**
     * The rename dialog now open, held in a field so RenameTask can dismiss it once the rename
     * finishes.
     */
    private AlertDialog dialog;
    /**
     * Matches any name containing at least one of \ : * ? / < > |, so "a/b" matches and is
     * rejected while "ab" does not match.
     */
    Pattern invalidNamePattern = Pattern.compile(".*[\\\\:*?/<>|]+.*");

    public ProgramListAdapter(Context context, AdvancedActivity activity, List<String> programNames) {
        this.programNames = programNames;
        this.context = context;
        this.activity = activity;
        // Runs here so menuPopup exists before any row is bound or any callback reads it.
        initPopup();
    }

    /**
     * Non-static inner task that parses a program file off the main thread and returns "ok",
     * "no_window", "no_item", or an empty string when parsing failed; view and position are kept
     * for the warning dialog.
     */
    class CheckAndUploadTask extends AsyncTask<File, Long, String> {
        private File file;
        ProgramForGson program = null;
        View view;
        int position;

        CheckAndUploadTask(View view, int position) {
            this.view = view;
            this.position = position;
        }


        @Override
        protected String doInBackground(File... params) {
            file = params[0];
            InputStream inputStream = null;
            try {
                // Any exception while building or parsing sets program to null, which leads to the
                // empty result.
                program = new ProgramForGson(file);
                inputStream = new BufferedInputStream(new FileInputStream(file));
                program.root = program.parse(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
                program = null;
            } finally {
                // The stream is closed whether or not parsing succeeded.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The empty string is the failure code; showUploadWarning maps it to the program-null
            // message.
            String msg = "";

            if (program != null) {
                msg = checkProgramStatus(program);
            } else {
                Log.e("upload_tag", "[Program is null, do not upload");
            }

            return msg;

        }

        @Override
        protected void onPostExecute(String error) {
            // Runs on the main thread. The upload name is the file name cut at its last dot, so
            // "show.vsn" gives "show"; the activity's history list is passed along with the parsed
            // program.
            if (error.equals("ok")) {
                TerminalListFragment listFragment = (TerminalListFragment) activity.findFragment("terminal_list");
                ArrayList<LedTerminateInfo> list = activity.getHistoryList();
                VsnFileHelper.startUpload(context, activity, file.getName().substring(0, file.getName().lastIndexOf(".")), program, list);
            } else {
                // Any other code shows a warning dialog that also offers to open the program for
                // editing.
                showUploadWarning(view, error, position);
            }

        }

    }

    /**
     * Asks for READ_EXTERNAL_STORAGE; on grant the program at position is opened and the popup
     * closed. When denied and the system will no longer show a rationale, a snackbar links to the
     * app's settings page; any other denial does nothing.
     */
    private void requestStoragePermission(final int position, View view) {
        com.luck.picture.lib.permissions.RxPermissions rxPermission = new com.luck.picture.lib.permissions.RxPermissions(activity);
        rxPermission.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Observer<com.luck.picture.lib.permissions.Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(com.luck.picture.lib.permissions.Permission permission) {
                        if (permission.granted) {
                            selectProgram(position, view);
                            if (menuPopup.isShowing()) {
                                menuPopup.dismiss();
                            }
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            Snackbar.make(view, context.getResources().getString(R.string.no_permission_of_storage), Snackbar.LENGTH_SHORT)
                                    .setAction(context.getResources().getString(R.string.set_permission), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // FLAG_ACTIVITY_NEW_TASK is needed because the
                                            // adapter's context may not be an activity context.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                            intent.setData(uri);
                                            context.startActivity(intent);
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Wires the four menu entries only while the popup is showing, so it must be called after
     * showAtLocation. Rename and Upload close the popup at once, Edit leaves it for the permission
     * grant to close, and Delete leaves it open until the confirm dialog is answered.
     */
    private void showMenuActions(final int position, View contentView, final View thumbView) {
        if (menuPopup.isShowing()) {
            TextView tvRename = (TextView) contentView.findViewById(R.id.tv_rename);
            TextView tvEdit = (TextView) contentView.findViewById(R.id.tv_edit);
            TextView tvUpload = (TextView) contentView.findViewById(R.id.tv_upload);
            TextView tvDelete = (TextView) contentView.findViewById(R.id.tv_delete);
            tvRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRenameDialog(programNames.get(position));
                    menuPopup.dismiss();
                }
            });
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestStoragePermission(position, thumbView);
                }
            });
            tvUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The path is rebuilt from the list entry at position when the entry is
                    // tapped.
                    String path = getVsnDir() + File.separator + programNames.get(position) + ".vsn";
                    uploadProgram(path, thumbView, position);
                    menuPopup.dismiss();
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    confirmDelete(position);

                }
            });
        }
    }

    /**
     * Maps a status code to a message; an empty code and any unknown code both give the
     * program-null text. The neutral button goes through the permission request to open the
     * program for editing.
     */
    private void showUploadWarning(final View view, String error, final int position) {
        String msg = "";
        switch (error) {
            case "no_window":
                msg = context.getResources().getString(R.string.str_warn_of_window_empty);
                break;
            case "no_item":
                msg = context.getResources().getString(R.string.str_warn_of_content_empty);
                break;
            case "":
                msg = context.getResources().getString(R.string.str_program_null);
                break;
            default:
                msg = context.getResources().getString(R.string.str_program_null);
                break;

        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.str_can_not_upload_title))
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (menuPopup.isShowing()) {
                            menuPopup.dismiss();
                        }
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(context.getResources().getString(R.string.edit_program), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestStoragePermission(position, view);
                    }
                }).
                create()
                .show();
    }


    /**
     * Prefills the current name with the cursor at the end; the validator rejects names containing
     * any character matched by invalidNamePattern.
     */
    private void showRenameDialog(final String programName) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_input_program_name, null);
        final MaterialEditText inputName = (MaterialEditText) contentView.findViewById(R.id.program_rename_edittext);
        inputName.setText(programName);
        inputName.setSelection(programName.length());
        inputName.addValidator(new com.rengwuxian.materialedittext.validation.METValidator(activity.getString(R.string.str_validator_prompt)) {

            @Override
            public boolean isValid(CharSequence charSequence, boolean b) {

                // Logs both patterns, but only invalidNamePattern decides the result.
                Log.i(logTag, "isValid. charSequence= " + charSequence.toString() + ", b= " + b
                        + ", matcher? " + invalidNamePattern.matcher(charSequence).matches() + ", " +
                        Pattern.compile(".*[^\\\\:*?/<>|].*").matcher(charSequence).matches());
                return !invalidNamePattern.matcher(charSequence).matches();
            }
        });
        // The positive button gets a null listener here and a real one after show(), so a click
        // does not auto-dismiss the dialog and an error can keep it open.
        dialog = new AlertDialog.Builder(activity)
                .setView(contentView)
                .setPositiveButton(activity.getString(R.string.str_confirm), null)
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
        // getButton only returns the button once the dialog has been shown, so this must follow
        // show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty, then taken (ignoring case), then the character
                // validator. Renaming "Show" to "show" passes isNameTaken and, differing
                // case-sensitively, still runs RenameTask.
                if (TextUtils.isEmpty(inputName.getText().toString())) { //空字符串
                    inputName.setError(activity.getString(R.string.str_empty_program_prompt));
                } else if (isNameTaken(inputName.getText().toString(), programName)) {
                    inputName.setError(activity.getString(R.string.str_program_name_existed));
                } else if (inputName.validate()) {
                    String newName = inputName.getText().toString();
                    if (newName.equals(programName)) {
                        dialog.dismiss();
                    } else {
                        new RenameTask(ProgramListAdapter.this).execute(programName, newName);
                    }
                } else {
                    inputName.setError(activity.getString(R.string.str_validator_prompt));
                }
            }
        });
    }

    /**
     * Static task holding the adapter through a weak reference so the running task does not keep
     * the adapter reachable.
     */
    private static class RenameTask extends AsyncTask<String, Void, Boolean> {

        private String oldName = "";
        private String newName = "";
        private final WeakReference<ProgramListAdapter> adapterRef;

        RenameTask(ProgramListAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            oldName = params[0];
            newName = params[1];
            boolean result = false;
            ProgramListAdapter adapter = adapterRef.get();
            try {
                File vFile = new File(adapter.getVsnDir() + File.separator + params[0] + ".vsn");
                File thumbFile = new File(adapter.getVsnDir() + File.separator + params[0] + ".jpg");
                vFile.setLastModified(System.currentTimeMillis());
                // The thumbnail is renamed only after the .vsn rename succeeds. The result is that
                // of the .vsn alone, so a missing or unrenamable thumbnail still lists the new name.
                result = vFile.renameTo(new File(adapter.getVsnDir() + File.separator + params[1] + ".vsn"));
                if (result) {
                    thumbFile.renameTo(new File(adapter.getVsnDir() + File.separator + params[1] + ".jpg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            ProgramListAdapter adapter = adapterRef.get();
            // On success changeListener is told first, then selectListener with the old and new
            // names; the dialog is dismissed whether or not the rename succeeded.
            if (result) {
                adapter.changeListener.onChanged();
                if (adapter.selectListener != null) {
                    adapter.selectListener.onFileRenamed(oldName, newName);
                }
            }
            adapter.dialog.dismiss();
        }
    }

    /**
     * Only an existing, non-empty regular file starts the check and upload; otherwise the tap does
     * nothing and shows no message.
     */
    private void uploadProgram(String path, View view, final int position) {
        File file = new File(path);
        if (file.isFile() && file.length() > 0) {
            new CheckAndUploadTask(view, position).execute(file);
        }
    }


    /**
     * Compares upper-cased names against every listed name, skipped when the new name equals the
     * old one ignoring case. With names ["Show","Intro"] and old name "Show", "INTRO" returns true
     * and "SHOW" returns false.
     */
    private boolean isNameTaken(String newName, String oldName) {
        String newNameUpper = newName.toUpperCase();
        if (!newNameUpper.equals(oldName.toUpperCase())) {
            for (String name : programNames) {
                if (newNameUpper.equals(name.toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a VsnFile from the name and full .vsn path and hands it to selectListener; with no
     * listener set nothing happens.
     */
    private void selectProgram(int position, View view) {
        String vsnPath = getVsnDir() + File.separator + programNames.get(position) + ".vsn";
        VsnFile assets = new VsnFile(programNames.get(position), vsnPath, "", "", true);
        Log.d(logTag, "selected: " + vsnPath);
        if (selectListener != null) {
            selectListener.onProgramSelected(assets);
        }
    }

    /**
     * Wrap-content size; focusable and outside-touchable with a background set, so a tap outside
     * the popup closes it.
     */
    private void initPopup() {
        //弹出菜单界面
        menuPopup = new PopupWindow(context);
        menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(context.getDrawable(R.drawable.pop_menu_shape));
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
    }

    /**
     * Cancel closes both the dialog and the popup; confirm deletes, and deleteProgram closes the
     * popup.
     */
    private void confirmDelete(final int position) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.delete_program))
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (menuPopup.isShowing()) {
                            menuPopup.dismiss();
                        }
                    }
                })
                .setPositiveButton(context.getResources().getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteProgram(position);
                    }
                }).
                create()
                .show();
    }

    /**
     * Deletes both files, then the list entry. Rows below the removed one are rebound because
     * their click listeners captured their old positions at bind time. With 5 names, deleting
     * position 1 leaves 4 and rebinds positions 1 to 3; deleting the last row rebinds nothing.
     */
    private void deleteProgram(int position) {
        String name = programNames.get(position);
        FileUtil.deleteIfExists(new File(getVsnDir() + File.separator + name + ".vsn"));
        FileUtil.deleteIfExists(new File(getVsnDir() + File.separator + name + ".jpg"));
        programNames.remove(position);
        notifyItemRemoved(position);
        if (position != programNames.size()) {
            notifyItemRangeChanged(position, programNames.size() - position);
        }
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (selectListener != null) {
            selectListener.onFileDeleted(name);
        }
    }

    @Override
    public int getItemCount() {
        return programNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProgramViewHolder(parent, viewType);
    }

    /**
     * Checks only the first page. Returns "no_window" when there is no page or that page has no
     * regions, and "no_item" at the first region that has no items.
     */
    public String checkProgramStatus(ProgramForGson program) {

        // Assumes root, body and pages were filled by parsing. Regions with item counts [2, 0, 3]
        // return "no_item" at the second region.
        if (program.root.body.pages.isEmpty()) {
            return "no_window";
        }
        ProgramForGson.Page page = program.root.body.pages.get(0);

        if (page.regions.size() == 0) {

            return "no_window";
        } else {
            for (ProgramForGson.Region region : page.regions) {
                if (region.items.size() == 0) {
                    return "no_item";
                }
            }
        }
        return "ok";
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((ProgramViewHolder) holder, position);
    }

    public void setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnChangeListener {
        void onChanged();
    }

    /**
     * Views of one programs_rl_item row: thumbnail, menu icon and name.
     */
    public class ProgramViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public ImageView menuView;
        public TextView nameView;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_program);
            menuView = (ImageView) itemView.findViewById(R.id.iv_menu);
            nameView = (TextView) itemView.findViewById(R.id.program_name);
        }
    }

    /**
     * Binds the name and thumbnail and sets click handlers that capture position, so positions
     * must be kept current through the notify calls. A missing thumbnail shows program_error.
     */
    public void bindItem(final ProgramViewHolder holder, final int position) {
        holder.nameView.setText(programNames.get(position));

        // Memory and disk caching are both off, so a renamed or rewritten .jpg at the same path is
        // always read fresh.
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.program_error)
                .placeholder(R.color.transparent)
                .skipMemoryCache(true)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).load(getVsnDir() + File.separator + programNames.get(position) + ".jpg")
                .apply(options)
                .into(holder.thumbView);

        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission(position, holder.thumbView);
            }
        });
        holder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPopup != null) {
                    View contentView = LayoutInflater.from(context).inflate(R.layout.pop_menu_layout, null);
                    menuPopup.setContentView(contentView); // 设置出现内容的样式
                    // getWidth and getHeight return the WRAP_CONTENT value -2 set in initPopup,
                    // not a measured size. An anchor at (900, 400) sized 48x48 gives x = 900 - 96
                    // + 2 = 806 and y = 400 - 48 + 2 = 354.
                    int[] location = new int[2];
                    holder.menuView.getLocationOnScreen(location);
                    menuPopup.showAtLocation(holder.menuView,
                            Gravity.NO_GRAVITY,
                            location[0] - holder.menuView.getWidth() * 2 - menuPopup.getWidth(),
                            location[1] - holder.menuView.getHeight() - menuPopup.getHeight());
                    // Called after showAtLocation because showMenuActions wires the entries only
                    // while the popup is showing.
                    showMenuActions(position, contentView, holder.thumbView);
                }

            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping a name opens the same rename dialog as the menu's Rename entry.
                showRenameDialog(programNames.get(position));
            }
        });
    }

    public void setSelectListener(ProgramActionListener listener) {
        this.selectListener = listener;
    }

    /**
     * The host activity also hears of opened, renamed and deleted programs.
     */
    public void setActivity(AdvancedActivity activity) {
        // The activity also becomes the select listener, replacing any listener set earlier.
        this.activity = activity;
        setSelectListener(activity);
    }

    public void reload() {
        // Rebinds every row, which also refreshes the positions captured by the click handlers.
        notifyDataSetChanged();
    }

    public void insertItem(int position) {
        // Only notifies; the caller must already have inserted the name into the shared list at
        // this position.
        notifyItemInserted(position);
    }

    public void updateItem(int position, String name) {
        // Replaces the name in place; the files on disk are not touched here.
        programNames.set(position, name);
        notifyItemChanged(position);
    }

    public ProgramViewHolder createProgramViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.programs_rl_item, parent, false);
        ProgramViewHolder pvh = new ProgramViewHolder(view);
        return pvh;
    }

    /**
     * Returns the app-specific "vsns" directory under external files storage, or "" when storage
     * is not mounted and is removable. Paths built from "" then start at the root, for example
     * "/show.vsn".
     */
    public String getVsnDir() {
        String root = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            root = context.getExternalFilesDir("vsns").getPath();
        }
        return root;
    }

}

/*
 * Lists LED terminals found on the network, lets the user tick them, and uploads one prepared
 * program to each ticked terminal. EventBus brings in search results, connected FTP uploaders and
 * file-exists notices, while an Observable delivers app-core events that update routes to
 * handleMessage. Each upload runs in its own UploadTask, and the tasks count completions against
 * selectedCount so the activity finishes after the last one. The adapter's checked-state map,
 * keyed by list position, is shared by the toolbar menu, the row click listener and the upload
 * loop, and selectedTotal mirrors it for the toolbar title. Cancelling stops every task, closes
 * every recorded FTP client, then finishes.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evratia.commondata.LedTerminateInfo;
import com.evratia.commondata.LedTerminateInfoList;
import com.evratia.entity.Program;
import com.evratia.ledmanager.LedDeviceApi;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.TerminalSelectAdapter;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.BaseActivity;
import com.evratia.ledmanager.app.core.model.LedObservable;
import com.evratia.ledmanager.app.device.DeviceApiClient;
import com.evratia.ledmanager.app.model.PostFileExisted;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.ui.LoadingDialog;
import com.evratia.ledmanager.upload.FtpUploader;
import com.evratia.ledmanager.upload.ProgressListener;
import com.evratia.ledmanager.upload.UploadProgram;
import com.evratia.ledmanager.upload.UploadWorker;
import com.evratia.ledmanager.util.CommonUtils;
import com.evratia.ledmanager.util.NetworkUtils;
import com.evratia.netmessage.NMDetectSenderAnswer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TerminalUploadActivity extends BaseActivity implements Observer {
  public static final String TAG = TerminalUploadActivity.class.getSimpleName();

  /**
   * Refreshed from manager.ledApi whenever an event of type 0 arrives in update.
   */
  public LedDeviceApi ledState;
  private LedObservable ledObservable;
  private LedApplication manager;
  private DeviceApiClient sender;

  /**
   * Overwritten by each task in doInBackground, so it refers to the worker of the most recently
   * started upload.
   */
  private UploadWorker uploader;
  /**
   * Every started task is kept here so cancelUploads can cancel all of them.
   */
  private List<AsyncTask> uploadTasks;
  /**
   * Activity-wide result code, written in UploadTask.doInBackground and read in
   * UploadTask.onPostExecute.
   */
  private int uploadResult;
  /**
   * Filled by getConnectedFtps from EventBus and closed in cancelUploads.
   */
  private List<FtpUploader> ftpClients;
  /**
   * Non-null once any upload has started; back and home then show the cancel dialog instead of
   * finishing.
   */
  private UploadTask uploadTask;
  /**
   * selectedTotal is the toolbar count, adjusted step by step on each toggle; selectedCount is
   * fixed by countChecked when Upload is pressed and compared with finishedCount.
   */
  private int selectedTotal, selectedCount;
  /**
   * Incremented once per finished or skipped upload; reaching selectedCount finishes the activity.
   */
  private int finishedCount;

  private UploadProgram program;
  /**
   * terminals is the same list the adapter displays, so appending to it and notifying the adapter
   * shows new rows.
   */
  private ArrayList<LedTerminateInfo> terminals, selectedTerminals;
  private TerminalSelectAdapter adapter;
  private ArrayList<String> ipList;

  private ListView listView;
  private LoadingDialog loadingDialog;
  private android.support.v7.app.AlertDialog cancelDialog;

  //节目缓存
  private android.support.v4.util.ArrayMap<String, Program> programCache =
          new android.support.v4.util.ArrayMap<String, Program>();
  private int requestCode = 2001;

  //定义一些操作菜单item的监听器
  private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
    @Override public boolean onMenuItemClick(MenuItem menuItem) {
      switch (menuItem.getItemId()) {
        case R.id.select_terminal:
          // Counts the checked rows to choose between select all, clear all and invert.
          int count = 0;
          //检查每个选项的状态
          for (int i = 0; i < terminals.size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
              count++;
            }
          }
          // All checked clears every row, none checked checks every row, and a mix inverts each
          // row. Example: with three terminals and rows 0 and 2 checked, count is 2, so the last
          // branch leaves only row 1 checked while selectedTotal moves -1, +1, -1.
          if (count == terminals.size()) {
            for (int i = 0; i < terminals.size(); i++) {
              adapter.getCheckedStates().put(i, false);
              selectedTotal--;
            }
          } else if (count == 0) {
            for (int i = 0; i < terminals.size(); i++) {
              adapter.getCheckedStates().put(i, true);
              selectedTotal++;
            }
          } else {
            for (int i = 0; i < terminals.size(); i++) {
              if (adapter.getCheckedStates().get(i)) {
                adapter.getCheckedStates().put(i, false);
                selectedTotal--;
              } else {
                adapter.getCheckedStates().put(i, true);
                selectedTotal++;
              }
            }
          }
          // Redraws the check boxes and writes the new selectedTotal into the title.
          refreshAdapter();
          break;

        case R.id.menu_refresh:
          // Empties the list, its check states and the count, then asks for a new search; results
          // arrive through updateLedList.
          terminals.clear();
          adapter.getCheckedStates().clear();
          selectedTotal = 0;
          refreshAdapter();
          EventBus.getDefault().post("RE_SEARCH_TERMINAL");
          break;

        case R.id.upload_program:
          selectedTerminals = new ArrayList<>();
          // Uploads need Wi-Fi; without it a prompt is shown and no task starts.
          if (!NetworkUtils.isWifiConnected(TerminalUploadActivity.this)) {
            Toast.makeText(TerminalUploadActivity.this,
                    getString(R.string.wifi_connect_prompt),Toast.LENGTH_LONG).show();
            break;
          }
          HashMap<Integer, Boolean> checkedStates =adapter.getCheckedStates();
          Set<Integer> keys = checkedStates.keySet();

          // Must run before any startUpload, because it resets finishedCount to zero and fixes
          // selectedCount, which the tasks compare against.
          countChecked(keys,checkedStates);
          // Keys are list positions, so terminals.get(key) maps each checked entry back to its
          // terminal.
          for (int key : keys) {
            if (Boolean.TRUE.equals(checkedStates.get(key))) {
              LedTerminateInfo terminal = terminals.get(key);
              selectedTerminals.add(terminal);
              startUpload(program, terminal);
            }
          }
          break;

        default:
          break;
      }
      return true;
    }
  };
  private int counter = 0;

  /**
   * Scans only the child views currently attached to the ListView and returns the first holder
   * whose ip matches, so a terminal whose row is off screen yields null.
   */
  private TerminalSelectAdapter.TerminalSelectViewHolder findItemByIp(String ip) {
    for (int i = 0; i < listView.getChildCount(); i++) {
      View view = listView.getChildAt(i);
      TerminalSelectAdapter.TerminalSelectViewHolder holder =
              (TerminalSelectAdapter.TerminalSelectViewHolder) view.getTag();
      if (holder.ip.equals(ip)) {
        return holder;
      }
    }

    return null;
  }

  /**
   * On API 19 and above makes the status bar translucent, then tints it with status_color.
   */
  private void applyStatusBar(Activity activity) {
    if (android.os.Build.VERSION.SDK_INT >= 19) {
      setWindowTranslucent(activity, true);
    }
    com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(activity);
    tintManager.setStatusBarTintEnabled(true);
    tintManager.setStatusBarTintResource(R.color.status_color);
  }

  /**
   * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags as they
   * were.
   */
  @TargetApi(19) private void setWindowTranslucent(Activity activity, boolean on) {
    Window win = activity.getWindow();
    WindowManager.LayoutParams winParams = win.getAttributes();
    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    if (on) {
      winParams.flags |= bits;
    } else {
      winParams.flags &= ~bits;
    }
    win.setAttributes(winParams);
  }

  /**
   * Called from update for events of type 1; message codes other than 2011 and 12 are ignored.
   */
  private void handleMessage(final Message message) {
    switch (message.what) {
      case 2011:
        manager.setConnected(true);
        Toast.makeText(this, getString(R.string.detect_sender_card), Toast.LENGTH_SHORT).show();
        break;

      case 12:
        String answerJson = (String) message.obj;
        NMDetectSenderAnswer answer = new Gson().fromJson(answerJson,
            NMDetectSenderAnswer.class);
        // Error code 1 stores the sender info; a null answer or code 0 shows the failure toast,
        // and any other code shows nothing.
        if (answer != null && (answer.getErrorCode() == 1)) {
          manager.senderInfo = answer.getSenderInfo();
          Toast.makeText(this, getString(R.string.detect_card_success), Toast.LENGTH_SHORT).show();
        } else if (answer == null || answer.getErrorCode() == 0) {
          Toast.makeText(this, getString(R.string.detect_card_fail), Toast.LENGTH_SHORT).show();
        }

        break;
      default:
        break;
    }
  }

  /**
   * Resets finishedCount and counts entries whose state is true, so each upload round starts from
   * zero.
   */
  private void countChecked(Set<Integer> keys, HashMap<Integer, Boolean> checkedStates) {
    selectedCount = 0;
    finishedCount = 0;
    for (int key : keys) {
      if (checkedStates.get(key)) {
        selectedCount++;
      }
    }
  }

  /**
   * The negative button only closes the dialog; the positive button cancels all uploads and leaves
   * the activity.
   */
  private void showCancelDialog() {
    android.support.v7.app.AlertDialog.Builder aBuilder = new android.support.v7.app.AlertDialog.Builder(this);
    cancelDialog = aBuilder.setTitle(getString(R.string.cancel_upload_prompt))
            .setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {
                        if (cancelDialog != null) {
                          cancelDialog.dismiss();
                        }
                      }
                    })
            .setPositiveButton(getResources().getString(R.string.str_confirm),
                    new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {
                        cancelUploads();
                      }
                    })
            .show();
  }

  /**
   * Must run before initData, which sets the adapter on the listView assigned here.
   */
  private void initToolbar() {
    manager = LedApplication.getInstance();
    Toolbar toolbar = (Toolbar) findViewById(R.id.select_terminal_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(R.string.select_terminal);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setOnMenuItemClickListener(menuListener);
    listView = (ListView) findViewById(R.id.lv);
    ipList = new ArrayList<>();
    sender = new DeviceApiClient(this);
  }

  //初始化一些数据
  private void initData() {
    // The program comes from the "uploadProgram" extra and may be null; startUpload handles a null
    // program by counting it as finished.
    Intent intent = getIntent();
    terminals = new ArrayList<>();
    uploadTasks = new ArrayList<>();
    ftpClients = new ArrayList<>();

    program = (UploadProgram) intent.getSerializableExtra("uploadProgram");

    loadingDialog = new LoadingDialog(this, "正在断开Ftp服务器");
    //设置终端的适配器
    adapter = new TerminalSelectAdapter(terminals, this, program);
    listView.setAdapter(adapter);

    //发送消息重新查找设备
    EventBus.getDefault().post("RE_SEARCH_TERMINAL");
  }

  //设置了listview的子item的点击事件
  private void initListView() {
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      // Toggles the row's box and records the new state under its position; unchecking also clears
      // the file-exists note on that row.
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TerminalSelectAdapter.TerminalSelectViewHolder holder =
                (TerminalSelectAdapter.TerminalSelectViewHolder) view.getTag();
        holder.checkBox.toggle();
        adapter.getCheckedStates().put(position, holder.checkBox.isChecked());

        if (holder.checkBox.isChecked()) {
          selectedTotal++;
        } else {
          selectedTotal--;
          holder.existedText.setText("");
        }
        getSupportActionBar().setTitle(selectedTotal + " " + getString(R.string.new_selected));
      }
    });
  }

  //将列表的适配器重新刷新一下，然后更改工具栏的头部内容
  private void refreshAdapter() {
    adapter.notifyDataSetChanged();
    getSupportActionBar().setTitle(selectedTotal + " " + getString(R.string.new_selected));
  }

  private void cancelUploads() {
    // cancel(true) may interrupt tasks that are already running.
    for (AsyncTask task : uploadTasks) {
      task.cancel(true);
    }

    // Each close runs on its own new thread, off the main thread, and finish is called at once
    // without waiting for them.
    for (final FtpUploader uploader : ftpClients) {
      new Thread(new Runnable() {
        @Override public void run() {
          uploader.close();
        }
      }).start();
    }
    finish();
  }

  //开启一个子线程，尽快上传，将当前的上传内容传递给子线程
  public void startUpload(UploadProgram program, LedTerminateInfo terminal) {
    // A null program is counted as finished so the completion check still reaches selectedCount.
    if (program == null) {
       Toast.makeText(this, getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
      finishedCount++;
      if (finishedCount == selectedCount) {
        finish();
      }
    } else {
      // The row holder may be null when the row is not on screen; the task then skips all progress
      // display.
      uploadTask = new UploadTask(programCache, findItemByIp(terminal.getIpAddress()), program,
              terminal);
      // On API 11 and above execute uses AsyncTask's serial executor, so uploads to several
      // terminals run one after another.
      uploadTask.execute();
      uploadTasks.add(uploadTask);
    }
  }

  //记录已连接的FTP，以便取消上传时断开
  @Subscribe public void getConnectedFtps(FtpUploader uploader) {
    ftpClients.add(uploader);
  }

  //当判断到已经有文件存在时，更改视图
  @Subscribe public void getProgramFileExistedState(PostFileExisted existed) {
    // Only positive notices change the view, and only when the terminal's row is currently
    // visible.
    if (existed.isFileExisted()) {
      TerminalSelectAdapter.TerminalSelectViewHolder holder = findItemByIp(existed.getIp());
      if (holder != null) {
        holder.existedText.setText(
                "(\"" + existed.getProgramName() + getString(R.string.str_program_existed_prompt));
      }
    }
  }

  @Override public void onBackPressed() {
    if (uploadTask != null) {
      showCancelDialog();
    } else {
      finish();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    // initToolbar must precede initData, which must precede initListView, since each step uses
    // views or the adapter set up by the one before.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_terminal);
    //先去注册广播消息，以便能够实现从别的线程传递进来消息
    EventBus.getDefault().register(this);
    ledObservable = getObservable();
    ledObservable.addObserver(this);
    initToolbar();
    initData();
    initListView();
    applyStatusBar(this);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.select_terminal_menu, menu);
    return true;
  }

  /**
   * Removes both listener registrations made in onCreate so no events reach a destroyed activity.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    ledObservable.deleteObserver(this);
    EventBus.getDefault().unregister(this);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed = false;
    switch (item.getItemId()) {
      // The toolbar's up arrow follows the same rule as the back button.
      case android.R.id.home:
        if (uploadTask != null) {
          showCancelDialog();
        } else {
          finish();
        }
        consumed = true;
        break;

      default:
        consumed = super.onOptionsItemSelected(item);
        break;
    }
    return consumed;
  }

  @Override public void update(Observable observable, Object data) {
    // Event type 0 refreshes ledState from the application and type 1 hands the message to
    // handleMessage.
    AdvancedActivity.ActivityEvent event = (AdvancedActivity.ActivityEvent) data;
    switch (event.type) {
      case 0:
        this.ledState = manager.ledApi;
        break;

      case 1:
        handleMessage(event.message);
        break;

      default:
        break;
    }
  }

  //收到搜索到的LED终端列表时，追加新的终端并刷新列表
  @Subscribe public void updateLedList(LedTerminateInfoList list) {
    // Only entries at indices beyond the current list size are examined, and an entry equal to one
    // already present is skipped. Example: with 2 terminals shown and an incoming list of 4,
    // indices 2 and 3 are checked and added; an incoming list of 2 or fewer changes nothing.
    boolean changed = false;
    if (list.getTerminateList() != null && list.getTerminateList().size() > terminals.size()) {
      for (int i = terminals.size(); i < list.getTerminateList().size(); i++) {
        if (!terminals.contains(list.getTerminateList().get(i))) {
          terminals.add(list.getTerminateList().get(i));
          changed = true;
        }
      }
    }

    if (changed) {
      adapter.setTerminals(terminals);
      adapter.notifyDataSetChanged();
    }
  }

  //设置内部异步线程类，执行一些上传动作
  private class UploadTask extends AsyncTask<Object, Object, Object> {
    private final android.support.v4.util.ArrayMap<String, Program> programCache;
    private final TerminalSelectAdapter.TerminalSelectViewHolder itemHolder;
    private UploadProgram program;
    private long totalSize;
    private final LedTerminateInfo terminal;
    private boolean cancelled;

    public UploadTask(android.support.v4.util.ArrayMap<String, Program> programCache,
                       TerminalSelectAdapter.TerminalSelectViewHolder itemHolder,
                       UploadProgram program, LedTerminateInfo terminal) {
      // The caller must pass a non-null program, because getTotalSize is called on it here;
      // startUpload checks this first.
      this.programCache = programCache;
      this.itemHolder = itemHolder;
      cancelled = false;
      this.program = program;
      totalSize = this.program.getTotalSize();
      this.terminal = terminal;
    }

    /**
     * Tells the terminal over "lan" to activate the uploaded vsn file by its local file name, on a
     * separate thread so the main thread does not block.
     */
    private void sendVsnFile() {
      //通知终端激活上传的vsn文件
      new Thread(new Runnable() {
        @Override public void run() {
          sender.activateVsn(terminal.getIpAddress(), "lan",
                  program.getVsnFileTask().getLocalFile().getName());
        }
      }).start();
    }

    @Override
    protected Object doInBackground(Object... params) {
      //实例化上传器
      uploader = new UploadWorker(program);
      // The result codes are read in onPostExecute: 1 is success, 0 is failure and 2 is a failed login.
      uploadResult = uploader.upload(terminal.getIpAddress(), new ProgressListener() {
        @Override public void onProgress(long currentBytes, long totalBytes) {
          publishProgress(1, currentBytes, totalBytes);
        }
      });

      if (uploadResult == 0) {
      }
      return null;
    }


    /**
     * Runs on the main thread after the upload returns, so the toasts and view changes here are
     * allowed.
     */
    @Override protected void onPostExecute(Object result) {
      super.onPostExecute(result);
      // A terminal whose row was off screen at the start has no holder, so nothing shows its progress.
      if (itemHolder != null) {
        itemHolder.progressBar.setVisibility(View.GONE);
        itemHolder.progressText.setVisibility(View.GONE);
      }

      // On success the terminal is told to activate the file, and app core receives message code
      // 3043 wrapped as an event of type 1.
      if (uploadResult == 1) {
        Toast.makeText(TerminalUploadActivity.this, getString(R.string.upload_succeed), Toast.LENGTH_LONG).show();
        sendVsnFile();

        Message message = new Message();
        message.what = 3043;
        AdvancedActivity.ActivityEvent event = new AdvancedActivity.ActivityEvent(1, message);
        manager.appCore.sendMessage(event);

      } else if (uploadResult == 0) {
         Toast.makeText(TerminalUploadActivity.this, getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
      }else if (uploadResult == 2) {
        Toast.makeText(TerminalUploadActivity.this, getString(R.string.str_auth_fail), Toast.LENGTH_LONG).show();
      }

      // Each task counts itself; the last one to finish deletes the vsn file and closes the
      // activity.
      finishedCount++;
      if (finishedCount == selectedCount) {
        program.deleteVsnFile();
        TerminalUploadActivity.this.finish();
      }
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
      super.onProgressUpdate(progress);
      if (itemHolder == null) {
        return;
      }
      // Shows the progress views and resets them before the new value is applied.
      itemHolder.progressBar.setVisibility(View.VISIBLE);
      itemHolder.progressText.setVisibility(View.VISIBLE);
      itemHolder.progressBar.setProgress(0);
      itemHolder.progressText.setText("0");

      // Tag 1 is the only kind published by doInBackground.
      if (((Integer) progress[0]) == (1)) {
        long currentBytes = ((Long) progress[1]).longValue();
        long totalBytes = ((Long) progress[2]).longValue();

        // The percentage is computed in long arithmetic before the cast. Example: 512 of 2048
        // bytes gives 100 * 512 / 2048 = 25.
        itemHolder.progressBar.setProgress((int) ((long) 100 * currentBytes / totalBytes));
        String sizeText = CommonUtils.formatFileSize(currentBytes)
                + "/"
                + CommonUtils.formatFileSize(totalBytes);
        itemHolder.progressText.setText((int) (100 * currentBytes / totalBytes) + "%");
      }
    }
  }
}

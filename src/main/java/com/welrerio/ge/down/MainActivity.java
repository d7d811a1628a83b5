/*
 * Screen that starts and binds the download service, then wires the start and add buttons to their
 * listeners. downService stays null until DownServiceConnection receives the binder, so
 * registerListener is only usable after that point. Download events reach the screen through
 * DownloadEventListener, which appends text to logBuilder and signals handler with sendStatus.
 */
package com.welrerio.ge.down;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrerio.ge.b.DownloadItem;
import com.welrerio.ge.d.LogUtil;
import com.welrerio.download.service.DownService;
import com.war.lol.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MainActivity extends Activity {

	private final int priority = 1;
	private Button addButton;
	private Button startButton = null;
	EditText urlInput = null;
	EditText threadCountInput = null;
	DownService downService = null;
	TextView speedText = null;
	TextView progressText = null;
	ProgressBar progressBar = null;
	/**
	 * StringBuffer's append methods are synchronized, so listener callbacks can append while the
	 * handler reads the text.
	 */
	StringBuffer logBuilder = new StringBuffer();
	DownloadItem currentTask = null;
	Handler handler = new AlertDialogWrapper(this);


	/**
	 * Bytes in, text out. 2048 gives Kb 2 and "2.0K"; 3145728 gives Kb 3072, which is over 1024,
	 * so it prints "3.00M"; 512 gives ".5K" because the pattern has no leading digit. Zero or
	 * negative input returns "".
	 */
	public static String formatSize(double raw) {
		String fileSize = "";
		if (raw > 0) {
			DecimalFormat decimalFormat = new DecimalFormat("#.0");
			double Kb = raw / 1024;
			if (Kb > 1024) {
				DecimalFormat df = new DecimalFormat("#.00");
				fileSize = df.format(new BigDecimal(Kb / 1024)) + "M";
			} else {
				fileSize = decimalFormat.format(new BigDecimal(Kb)) + "K";
				
			}
		}
		return fileSize;
	}


	/**
	 * Dereferences downService, so it needs the service to be connected already.
	 */
	final void registerListener() {
		downService.setDownloadListener(new DownloadEventListener(this));
	}

	/**
	 * obtainMessage reuses a pooled Message bound to this handler; what is 1 for every event the
	 * listener sends.
	 */
	void sendStatus(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}


	void log(String msg) {
		LogUtil.log((this.getClass().toString()), msg);
	}


	/**
	 * Starting the service before binding keeps it running as a started service even after the
	 * binding ends.
	 */
	private void startAndBindService() {
		Intent intent = new Intent(this, DownService.class);
		startService(intent);
		bindService(intent, new DownServiceConnection(this), Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		addButton = findViewById(R.id.add_task);
		urlInput = findViewById(R.id.download_url);
		threadCountInput = findViewById(R.id.thread_count);
		startButton = findViewById(R.id.start_task);
		progressBar = findViewById(R.id.progressBar);
		speedText = findViewById(R.id.speed);
		progressText = findViewById(R.id.progress);

		startAndBindService();
		startButton.setOnClickListener(new DialogBuilder(this));
		addButton.setOnClickListener(new AddClickListener(this));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen for good kills the process, which stops the started service and its
		// downloads together with the activity; a rotation keeps them.
		if (isFinishing())
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

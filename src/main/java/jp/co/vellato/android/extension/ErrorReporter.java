/*
 * Keeps a crash report between runs. The installed handler writes the time, package version,
 * device, Android release, thread name and stack trace to one file in the app's files folder, then
 * forwards the exception to the handler that was set before. On a later run, bugreport reads and
 * deletes that file and offers to mail its text. Only crashes after setup has run are recorded.
 */
package jp.co.vellato.android.extension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.vellato.android.extension.sns.facebook.R;

/**
 * クラッシュレポート。<br>
 * {@link #setup(Application)} で捕まえられなかった例外のレポートをアプリのファイル領域に残し、
 * 次回起動時に {@link #bugreport(Activity)} がメールで送るかどうかをユーザーに尋ねる。
 */
public class ErrorReporter {
	/**
	 * The single name shared by the writer and the reader. A second crash overwrites an earlier
	 * report that has not been offered yet.
	 */
	private static final String REPORT_FILE = "bugreport.txt";

	/**
	 * 捕まえられなかった例外のレポートを残すハンドラを設定する。レポートを書いた後は元のハンドラに渡す。
	 *
	 * @param app アプリケーション
	 */
	public static void setup(Application app) {
		final Context context = app.getApplicationContext();
		// Captured before it is replaced, so the crash still travels down the earlier handler
		// chain after the report is saved.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					// A failure to write the report only prints its trace. The crash is forwarded
					// either way.
					saveReport(context, thread, ex);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Null when no default handler existed before setup; then the exception goes no
				// further.
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	private static void saveReport(Context context, Thread thread, Throwable ex) throws IOException {
		StringWriter report = new StringWriter();
		PrintWriter pw = new PrintWriter(report);
		// The US locale keeps digits ASCII, and Z adds the zone offset.
		pw.println("Date: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date()));
		try {
			// If the package lookup fails, only the package name is written, without version.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pw.println("Package: " + info.packageName + " " + info.versionName + " (" + info.versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			pw.println("Package: " + context.getPackageName());
		}
		pw.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL);
		pw.println("Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
		pw.println("Thread: " + thread.getName());
		pw.println();
		ex.printStackTrace(pw);
		pw.flush();

		// Opened without append, so the file holds only the latest crash. It is encoded as UTF-8.
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), REPORT_FILE)), "UTF-8");
		try {
			out.write(report.toString());
		} finally {
			out.close();
		}
	}

	/**
	 * 前回のクラッシュのレポートがあれば、メールで送るかどうかを尋ねるダイアログを出す。
	 * レポートは送っても送らなくても消す。
	 *
	 * @param activity ダイアログを出すアクティビティ
	 */
	public static void bugreport(final Activity activity) {
		File file = new File(activity.getFilesDir(), REPORT_FILE);
		// No file means no crash since the last check, and nothing is shown.
		if (!file.exists()) {
			return;
		}
		final String report;
		try {
			// The delete in finally runs on success and on a read failure alike, so an unreadable
			// report is not retried on each launch. From here the report lives only in memory:
			// declining discards it.
			report = readReport(file);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			file.delete();
		}

		new AlertDialog.Builder(activity)
				.setTitle(R.string.error_report_dialog_title)
				.setMessage(R.string.error_report_dialog_message)
				.setPositiveButton(R.string.error_report_positive_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The message/rfc822 type narrows the chooser to mail apps. The recipient
						// and subject come from resources, and the body is the report text.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("message/rfc822");
						intent.putExtra(Intent.EXTRA_EMAIL,
								new String[] { activity.getString(R.string.error_report_mail_to) });
						intent.putExtra(Intent.EXTRA_SUBJECT,
								activity.getString(R.string.error_report_dialog_title));
						intent.putExtra(Intent.EXTRA_TEXT, report);
						activity.startActivity(Intent.createChooser(intent,
								activity.getString(R.string.error_report_choose_email_client)));
					}
				})
				.setNegativeButton(R.string.error_report_negative_button, null)
				.show();
	}

	/**
	 * Decodes as UTF-8, matching how saveReport wrote the file.
	 */
	private static String readReport(File file) throws IOException {
		StringBuilder sb = new StringBuilder();
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			char[] buf = new char[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
		} finally {
			in.close();
		}
		return sb.toString();
	}
}

/*
 * Lets the user edit their own nickname, message and profile picture, then sends the result to the
 * server. onCreate binds the widgets and builds the navigation bar. If no profile is held yet, it
 * fetches one on a worker thread and fills the fields on the UI thread, downloading the picture on
 * a further thread. Tapping the image offers gallery or camera, and the chosen picture passes
 * through a trim dialog into the image view. OK needs a nickname, writes the shown bitmap to the
 * temp file and uploads the profile on a worker thread, finishing the activity on success.
 */
package com.minenia.voisnapcamera_android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvirio.surya.android.imagetrim.ImageTrim;
import com.minenia.voisnapcamera_android.debug.VoisnapDebug;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.vellato.android.extension.FileEx;
import jp.co.vellato.android.extension.StringEx;
import jp.co.vellato.android.extension.SystemUtil;
import jp.co.vellato.android.extension.graphics.BitmapEx;
import jp.co.vellato.android.extension.net.HttpDefaultConnection;
import jp.co.vellato.android.uiframework.GuiHelper;
import jp.co.vellato.android.uiframework.widget.TextOnImageView;

import lanvatix.products.quickaction.lib.ActionItem;
import lanvatix.products.quickaction.lib.QuickAction;

/**
 * S019 : Users Profile Setting.
 */
public final class Voisnap019ProfileActivity extends VoisnapBaseActivity implements VoisnapDebug {

	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell a gallery pick
	 * from a camera shot.
	 */
	private static final int REQUEST_GALLERY = 4096;
	private static final int REQUEST_CAMERA = 4097;
	private EditText mEditMessage;
	private EditText mEditName;
	private ImageView mImageProfile;
	private TextOnImageView mBtnOk;
	private VoisnapSettingManager mSetting;
	private TextOnImageView mBtnCancel;
	private UserProfile mUserProfile;
	/**
	 * Shared temp file: the camera writes its full image here, and OK later overwrites it with the
	 * bitmap currently shown before upload.
	 */
	private File mTmpFile;
	private GuiHelper guiHelper = new GuiHelper(this);

	@Override
	protected void onPrepareConfig() {
		super.onPrepareConfig();
		// Clears the base class toolbar flag; this screen supplies its own title and buttons
		// through setNavigateButton instead.
		isEnableToolbar = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.gc();

		// Widgets must be bound before loadProfile, because updateProfileUIValue writes into
		// mEditMessage, mEditName and mImageProfile.
		setWidget();
		mTmpFile = new File(FileEx.getDefaultStoragePath(this, false), "tmp.jpg");
		// mSetting must be set before loadProfile starts, since the worker thread reads
		// mSetting.getAuthInfo().
		mSetting = VoisnapApplication.getSettingManager();

		setNavigationbar();

		// A new instance always starts with a null profile, so the profile is fetched once each
		// time the activity is created.
		if(mUserProfile == null) {
			loadProfile();
		}
	}

	/**
	 * One listener serves the image, Cancel and OK; it tells them apart by comparing the clicked
	 * view with each field.
	 */
	private View.OnClickListener mViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == mImageProfile) {

				onClickProfileImage(v);

			} else if(v == mBtnCancel) {

				finish();

			} else if(v == mBtnOk) {

				String name = mEditName.getText().toString();
				// An empty nickname stops here with a toast and nothing is sent; an empty message
				// is accepted.
				if(name.length() == 0) {

					guiHelper.raiseToast(getString(R.string.s0301_validate_err_nickname_empty));
				} else {

					mUserProfile.setMessage(mEditMessage.getText().toString());
					mUserProfile.setNickName(name);

					// VIEWからBitmapを保存
					Bitmap bm = guiHelper.saveBitmapFromImageView(mImageProfile);
					// When no bitmap can be taken from the view, the click ends without saving or
					// sending.
					if(bm != null) {
						// 保存する
						try {
							String path = mTmpFile.getAbsolutePath();
							// Saved as JPEG at quality 50 over mTmpFile, so a camera original in
							// the same file is replaced.
							BitmapEx.saveBitmap(path, bm, Bitmap.CompressFormat.JPEG, 50);
							// The profile carries the local file path, not a server URL, into
							// editMyProfile.
							mUserProfile.setPorilePicturePath(path);

							// Reached only after a successful save; save failures take the catch
							// paths, which toast and close the screen without sending.
							doUpdateUserProfile(mUserProfile);

						} catch(FileNotFoundException e) {
							VoisnapApplication.log(getClass().getSimpleName() + " FileNotFoundException");
							guiHelper.raiseToast("FileNotFoundException");
							e.printStackTrace();
							finish();
						} catch(IOException e) {
							VoisnapApplication.log(getClass().getSimpleName() + " IOException");
							guiHelper.raiseToast("IOException");
							e.printStackTrace();
							finish();
						}
					}
				}
			}
		}
	};

	/**
	 * ナビゲーションバーをセットする
	 */
	private void setNavigationbar() {

		// タイトル
		TextOnImageView titleView = new TextOnImageView(this, R.drawable.navi_baloon, 0, 0);
		titleView.setTextSize(12, Typeface.SANS_SERIF, Typeface.BOLD);
		titleView.setText(R.string.screen019);

		// キャンセルボタン
		mBtnCancel = new TextOnImageView(this, R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
		mBtnCancel.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
		mBtnCancel.setTextColorResource(R.color.voisnap_navi_btn_text);
		mBtnCancel.setText(R.string.s0701_cancel);
		mBtnCancel.setOnClickListener(mViewClickListener);
		// 完了ボタン
		mBtnOk = new TextOnImageView(this, R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
		mBtnOk.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
		mBtnOk.setTextColorResource(R.color.voisnap_navi_btn_text);
		mBtnOk.setText(R.string.s0702_ok);
		mBtnOk.setOnClickListener(mViewClickListener);

		setLayoutBackGround(R.drawable.navi_bg);
		setNavigateButton(titleView, mBtnCancel, mBtnOk);
	}

	private void setWidget() {
		mImageProfile = (ImageView) findViewById(R.id.profile_image);
		mEditMessage = (EditText) findViewById(R.id.profile_editMsg);
		mEditName = (EditText) findViewById(R.id.profile_editNickname);

		mImageProfile.setOnClickListener(mViewClickListener);
	}

	/**
	 * 写真の選択を開始する
	 */
	private void onClickProfileImage(View view) {

		// The popup is anchored to the tapped image, and it is final so both item listeners can
		// dismiss it after starting their intent.
		final QuickAction qa = new QuickAction(view);
		qa.setLayoutStyle(QuickAction.STYLE_CENTER);

		ActionItem gallery = new ActionItem();
		gallery.setTitle(getString(R.string.s0403_quickaction_gallery));
		gallery.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_GALLERY);
				qa.dismiss();
			}
		});

		ActionItem camera = new ActionItem();
		camera.setTitle(getString(R.string.s0404_quickaction_camera));
		camera.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_camera));
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write into mTmpFile, so the camera branch of
				// onActivityResult reads that file and ignores the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
				startActivityForResult(intent, REQUEST_CAMERA);
				qa.dismiss();
			}
		});

		qa.addActionItem(gallery);
		qa.addActionItem(camera);
		qa.show();
	}

	/**
	 * プロファイルを更新する
	 *
	 * @param profile 送信するプロファイル
	 */
	private void doUpdateUserProfile(final UserProfile profile) {

		// The dialog is shown on the UI thread right after the worker starts, and the worker
		// dismisses it on every outcome.
		final Dialog dialog = guiHelper.createCustomProgressDialog();

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getApplicationContext());
				try {
					// Blocking network call, kept off the UI thread.
					api.editMyProfile(mSetting.getAuthInfo(), profile);

					dialog.dismiss();
					// finish() is posted to the UI thread because this code runs on the worker.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					});

				} catch(VoisnapAPIException e) {
					VoisnapApplication.log(getClass().getSimpleName() + " VoisnapAPIException : Failed to update user profile", e);
					// On failure the error dialog is shown and the screen stays open, so the user
					// can press OK again.
					showErrorDialog("", getString(R.string.s0513_err_update_profile));
					dialog.dismiss();
				} catch(IOException e) {
					VoisnapApplication.log(getClass().getSimpleName() + " IOException : Failed to update user profile", e);
					showErrorDialog("", getString(R.string.s0607_erro_init_no_connect));
					dialog.dismiss();
				}
			}
		});
		th.start();
		dialog.show();
	}

	/**
	 * Can be called from worker threads because the dialog is built and shown inside
	 * runOnUiThread.
	 */
	private void showErrorDialog(final String title, final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The null callback means dismissing this dialog leaves the activity open, unlike
				// showLoadErrorDialog.
				guiHelper.createSimpleAlertDialogWithCallback(title, msg, null).show();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity019profile;
	}

	/**
	 * プロファイルデータをロードします
	 */
	private void loadProfile() {

		final Dialog dialog = guiHelper.createCustomProgressDialog();

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getApplicationContext());
					// mUserProfile is assigned on the worker thread and read later on the UI
					// thread. A null result is a load failure like the exceptions below.
					mUserProfile = api.getProfile(mSetting.getAuthInfo(), null);
					if(mUserProfile != null) {
						runOnUiThread(updateProfileUIValue);
					} else {
						runOnUiThread(showLoadErrorDialog);
					}

				} catch(VoisnapAPIException e) {
					VoisnapApplication.log(getClass().getSimpleName() + " loadProfile : VoisnapAPIException : API exec error", e);
					runOnUiThread(showLoadErrorDialog);
				} catch(IOException e) {
					VoisnapApplication.log(getClass().getSimpleName() + " loadProfile : IOException : API exec error", e);
					runOnUiThread(showLoadErrorDialog);
				} finally {
					// The finally block dismisses the progress dialog on success, null result and
					// both exception paths.
					if(dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});
		th.start();
		dialog.show();
	}

	/**
	 * The screen has no profile to edit when loading fails, so dismissing this alert closes the
	 * activity.
	 */
	private Runnable showLoadErrorDialog = new Runnable() {

		@Override
		public void run() {
			guiHelper.createSimpleAlertDialogWithCallback("", getString(R.string.s0608_error_getting_profile), new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			}).show();
		}
	};

	/**
	 * Runs on the UI thread once mUserProfile is set. The text fields are filled at once, while
	 * the picture downloads on its own thread and arrives later.
	 */
	private Runnable updateProfileUIValue = new Runnable() {

		@Override
		public void run() {
			// UI更新
			if(StringEx.isBlank(mUserProfile.getPorilePicturePath())) {
				mImageProfile.setImageResource(R.drawable.default_icon);
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Fetches the picture path as raw bytes over HTTP; this runs off the
							// UI thread.
							byte[] b = HttpDefaultConnection.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x).getByteRequest(mUserProfile.getPorilePicturePath(),
									null);
							// decodeByteArray returns null for bytes it cannot decode, and the
							// default icon is used in that case.
							Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
							if(bm == null) {
								bm = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
							}
							final Bitmap finalBm = bm;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									synchronized(mImageProfile) {
										mImageProfile.setImageBitmap(finalBm);
									}
								}
							});
						} catch(IOException e) {
							// A failed download falls back to the default icon, set on the UI
							// thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									synchronized(mImageProfile) {
										mImageProfile.setImageResource(R.drawable.default_icon);
									}
								}
							});
						} catch(Exception e) {
							guiHelper.raiseToast("Exception");
						}
					}
				}).start();
			}
			mEditMessage.setText(mUserProfile.getMessage());
			mEditName.setText(mUserProfile.getNickName());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.gc();

		// Canceled or failed picks are ignored.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {

			// Without the temp file there is nothing to trim, so the result is dropped.
			if(mTmpFile == null) {
				return;
			}

			try {
				// Opens the trim dialog on the camera image, with 128 as the size argument. The
				// trimmed bitmap is set through runOnUiThread.
				ImageTrim.showImageTrimDialog(this, mTmpFile.getAbsolutePath(), 128, new ImageTrim.OnTrimCompleteListener() {

					@Override
					public void trimComplete(final Bitmap trimmedBitmap) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mImageProfile.setImageBitmap(trimmedBitmap);
							}
						});
					}
				});

			} catch(IOException e) {
				guiHelper.raiseToast("IOException");
				e.printStackTrace();
			}
		} else if(resultCode == RESULT_OK && requestCode == REQUEST_GALLERY) {
			try {
				SystemUtil sys = VoisnapApplication.getSystemUtility();
				// The gallery URI is turned into a file path for the trim dialog. Any exception,
				// including a null data intent, ends in the read error toast.
				String localPath = sys.getLocalPathFromURI(data.getData());
				ImageTrim.showImageTrimDialog(this, localPath, 128, new ImageTrim.OnTrimCompleteListener() {

					@Override
					public void trimComplete(final Bitmap trimmedBitmap) {
						mImageProfile.setImageBitmap(trimmedBitmap);
					}
				});
			} catch(Exception e) {
				guiHelper.raiseToast(getString(R.string.s0503_read_image_err));
			}
		}
	}
}

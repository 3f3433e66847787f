/*
 * Top menu screen whose buttons open stage select, the collection, options or the portal URL, or
 * resume a saved game. Game-related buttons wait until MainActivity reports initialisation done.
 * Stage select and the collection replace this fragment on the back stack, while options is added
 * on top of it. Loading a save needs both save files and a matching stage. If the stage's
 * updatedAt differs from the saved time, an alert asks whether to continue, and declining deletes
 * the save files. onStart shows the banner once initialisation is done, except in TestFragment.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;

import java.io.File;

import jp.co.obraria.android.escape.base.BaseActivity;
import jp.co.obraria.android.escape.b.AlertDialogFragment;
import jp.co.obraria.android.escape.b.DialogCallback;
import jp.co.obraria.android.escape.view.TransparentWebView;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.StagePrefs;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.kidtreasure01.gui.MainActivity;
import jp.co.obraria.android.kidtreasure01.screen.settings.OptionFragment;

public class TopFragment
    extends StageListFragment
    implements View.OnClickListener,
    DialogCallback
{
  private void openStageSelect(boolean animated)
  {
    final FragmentTransaction transaction = getFragmentManager().beginTransaction();
    final Fragment f = new StageSelectFragment();

    transaction.replace(R.id.container, f);
    // Called without animation from onReturnToStageSelect, which reopens this screen directly.
    if (animated)
    {
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }
    else
    {
      transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    }
    // Put on the back stack so back returns to this top screen.
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void openCollection()
  {
    final FragmentTransaction transaction = getFragmentManager().beginTransaction();
    final Fragment f = new CollectionFragment();

    transaction.replace(R.id.container, f);
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void openOptions()
  {
    final FragmentTransaction transaction = getFragmentManager().beginTransaction();
    final Fragment f = new OptionFragment();

    // Added rather than replaced, so the top screen stays beneath the options. The "option" tag
    // identifies it in the fragment manager.
    transaction.add(R.id.container, f, "option");
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void openPortal()
  {
    Intent i = new Intent();
    i.setAction(Intent.ACTION_VIEW);
    i.setData(Uri.parse(getString(R.string.url_portal)));
    super.startActivity(i);
  }

  private void deleteSaveFiles()
  {
    // Expects pendingIntent to carry both save paths, as set by createSavedGameIntent in
    // loadSavedGame.
    String itemPath = pendingIntent.getStringExtra("saved_node");
    File saveFile = new File(itemPath);
    if (saveFile.exists())
    {
      saveFile.delete();
    }

    itemPath = pendingIntent.getStringExtra("saved_item");
    saveFile = new File(itemPath);
    if (saveFile.exists())
    {
      saveFile.delete();
    }

    // Cleared once the save it pointed to is gone.
    pendingIntent = null;
  }

  @Override
  public void onDialogDismissed(DialogFragment dialog)
  {
  }

  @Override
  public void onDialogClick(DialogFragment dialog, int which)
  {
    // The tag matches the one passed to showDialog in loadSavedGame.
    if (dialog.getTag().equals("save_stage_updated"))
    {
      // Any button other than the positive one deletes the save files.
      if (which == Dialog.BUTTON_POSITIVE)
      {
        fadeToPendingIntent();
      }
      else
      {
        deleteSaveFiles();
      }
    }

  }

  @Override
  void onReturnToTop()
  {
    BaseActivity activity = (BaseActivity)getActivity();
    activity.resumeSounds();
    activity.setBlackFadeVisible(false);
  }

  @Override
  void onReturnToStageSelect()
  {
    // Stage select opens without a transition before sounds resume and the fade clears.
    openStageSelect(false);
    BaseActivity activity = (BaseActivity)getActivity();
    activity.resumeSounds();
    activity.fade(false);
  }

  /*
   * Obtain the full path of the saved files
   */
  void loadSavedGame()
  {
    BaseActivity activity = (BaseActivity)getActivity();
    // Both files live in the app-private "save" directory, and a save counts only when both exist.
    File f_node = new File(activity.getDir("save", Context.MODE_PRIVATE), "data_node.csv");
    File f_item = new File(activity.getDir("save", Context.MODE_PRIVATE), "data_item.csv");

    if (f_node.exists() && f_item.exists())
    {
      EscApplication app = getApp();
      // The stage number stored in StagePrefs is looked up in the app's stage list. A negative
      // index means that stage is not present, so only a toast is shown.
      int index = findStageIndex(StagePrefs.getStageNo(app));
      if (index < 0)
      {
        Toast.makeText(activity, R.string.err_no_same_stage_save, Toast.LENGTH_SHORT)
            .show();
      }
      else
      {
        Stage s = (Stage)app.getStages().get(index);
        // The intent is built before the update check, so both the dialog's continue button and
        // the direct path reach it through fadeToPendingIntent.
        createSavedGameIntent(s.getStageNo(), f_node.getAbsolutePath(), f_item.getAbsolutePath());
        String savedTime = StagePrefs.getSavedTime(activity);
        // For example, if the stage was updated after saving, its updatedAt no longer matches the
        // saved time and the save_stage_updated dialog asks first.
        if (!s.updatedAt.equals(savedTime))
        {
          AlertDialogFragment dialog = AlertDialogFragment.newAlertInstance(
              null, getString(R.string.save_stage_updated),
              1, true,
              new String[] {
                  getString(R.string.save_stage_updated_yes),
                  getString(R.string.save_stage_updated_no),
              });
          // Makes this fragment receive the result in onDialogClick.
          dialog.setTargetFragment(this, 101);
          activity.showDialog(dialog, "save_stage_updated");
        }
        else
        {
          fadeToPendingIntent();
        }
      }
    }
    else
    {
      Toast.makeText(activity, R.string.err_no_save_data, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onClick(View v)
  {
    MainActivity activity = (MainActivity)getActivity();

    switch (v.getId())
    {
      // New game, load and collection need initialisation to be done, or else MainActivity's retry
      // dialog is shown. Options and portal have no such check.
      case R.id.btn_newgame:
        if (!activity.isInitDone())
        {
          activity.showRetryDialog();
          break;
        }

        openStageSelect(true);
        break;
      case R.id.btn_load:
        if (!activity.isInitDone())
        {
          activity.showRetryDialog();
          break;
        }

        loadSavedGame();
        break;
      case R.id.btn_collection:
        if (!activity.isInitDone())
        {
          activity.showRetryDialog();
          break;
        }
        openCollection();
        break;
      case R.id.btn_option:
        openOptions();
        break;
      case R.id.btn_portal:
        openPortal();
        break;
    }
  }

  @Override
  public String getScreenName()
  {
    return "Top";
  }

  @Override
  public int getLayoutId()
  {
    return R.layout.fragment_top;
  }

  @Override
  public void initViews()
  {
    view.findViewById(R.id.btn_newgame).setOnClickListener(this);
    view.findViewById(R.id.btn_collection).setOnClickListener(this);
    view.findViewById(R.id.btn_load).setOnClickListener(this);
    view.findViewById(R.id.btn_option).setOnClickListener(this);
    view.findViewById(R.id.btn_portal).setOnClickListener(this);

    final TransparentWebView webView = (TransparentWebView)view.findViewById(R.id.web_copyright);
    webView.setScrollable(false);
    webView.initialize();
    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webView.loadUrl(getString(R.string.url_copyright));
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // TestFragment extends this class and gets no banner.
    if (!(this instanceof TestFragment))
    {
      if (((MainActivity)getActivity()).isInitDone())
      {
        showBannerFragment();
      }
    }
  }
}

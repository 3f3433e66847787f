/*
 * Shows one banner for an app that BannerDao picks, and opens that app's store link when the
 * banner is tapped. newInstance looks up the package name first and returns null when there is
 * none, so callers must check the result before showing the fragment. The name travels in the
 * arguments bundle under "package". initViews reads it back, loads the banner image and the link
 * from BannerDao, and wires the banner, the background and the back button.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jp.co.obraria.android.escape.base.BaseFragment;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.db.BannerDao;

public class BannerFragment extends BaseFragment implements View.OnClickListener {

    private String linkUrl;
    private String packageName;

    @Override
    public String getScreenName() {
        return "Banner";
    }

    /**
     * Returns null instead of an empty fragment when getNextUninstalledAppId yields no package.
     */
    public static BannerFragment newInstance(final Context context) {
        String packageName = readPackageName(context);
        if (packageName == null) {
            return null;
        }
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putString("package", packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_banner;
    }

    /**
     * Opens and closes its own BannerDao for this one lookup, so no connection stays open after
     * the call.
     */
    private static String readPackageName(final Context context) {
        BannerDao bannerDao = new BannerDao(context);
        bannerDao.openReadable();
        String packageName = bannerDao.getNextUninstalledAppId();
        bannerDao.close();
        return packageName;
    }

    @Override
    public void initViews() {
        packageName = getArguments().getString("package");

        BannerDao bannerDao = new BannerDao(getActivity());
        bannerDao.openReadable();
        Bitmap banner = bannerDao.getBitmap(packageName);
        // Kept in a field because openLink runs later on a tap, after this DAO has been closed.
        linkUrl = bannerDao.getStorePath(packageName);
        bannerDao.close();

        ImageView bannerView = (ImageView) view.findViewById(R.id.img_banner);
        bannerView.setImageBitmap(banner);
        bannerView.setOnClickListener(this);

        view.findViewById(R.id.lay_root).setOnClickListener(this);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.img_banner:
            openLink();
            break;
        // A tap on the background outside the banner leaves the screen the same way the back
        // button does.
        case R.id.lay_root:
        case R.id.btn_back:
            getActivity().onBackPressed();
            break;
        default:
            break;
        }
    }

    private void openLink() {
        // The parsed link goes out as an ACTION_VIEW intent, so whichever app handles that URI
        // opens it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
    }

}

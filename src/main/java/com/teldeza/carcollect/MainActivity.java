package com.teldeza.carcollect;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teldeza.carcollect.backhandler.FragmentBackHandler;
import com.teldeza.carcollect.bean.MessageEvent;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.teldeza.carcollect.bean.UploadSuccess;
import com.teldeza.carcollect.ui.BaseAppCompatActivity;
import com.teldeza.carcollect.ui.fragment.FragmentGather;
import com.teldeza.carcollect.ui.fragment.FragmentMain;
import com.teldeza.carcollect.ui.fragment.FragmentPoisonous;
import com.teldeza.carcollect.util.SoundPoolUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面：显示 FragmentMain，识别到住户后切到普通收集（易腐、其他）或特殊收集（可回收、有毒有害）页面。
 * The collection pages are added the first time they are needed and afterwards only shown and
 * hidden, so their onHiddenChanged runs on every switch.
 */
public class MainActivity extends BaseAppCompatActivity {

    private static final String TAG_MAIN = "main", TAG_GATHER = "gather", TAG_POISONOUS = "poisonous";
    /** 卡片识别成功的提示音 */
    private static final int SOUND_CARD_READ = 0;
    private FragmentMain fragmentMain;
    private FragmentGather fragmentGather;
    private FragmentPoisonous fragmentPoisonous;
    private Fragment currentFragment;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // After a re-creation the fragment manager already holds the restored pages.
        FragmentManager fm = getSupportFragmentManager();
        fragmentMain = (FragmentMain) fm.findFragmentByTag(TAG_MAIN);
        fragmentGather = (FragmentGather) fm.findFragmentByTag(TAG_GATHER);
        fragmentPoisonous = (FragmentPoisonous) fm.findFragmentByTag(TAG_POISONOUS);
        if (fragmentMain == null) {
            fragmentMain = new FragmentMain();
        }
        if (fragmentGather == null) {
            fragmentGather = new FragmentGather();
        }
        if (fragmentPoisonous == null) {
            fragmentPoisonous = new FragmentPoisonous();
        }
        showFragment(fragmentMain, TAG_MAIN);
        EventBus.getDefault().register(this);
    }

    /**
     * Hides the other pages and shows this one, adding it on first use. The transaction runs on
     * the next main-loop pass, so it is safe to start from inside a fragment callback.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : new Fragment[]{fragmentMain, fragmentGather, fragmentPoisonous}) {
            if (f != fragment && f.isAdded() && !f.isHidden()) {
                transaction.hide(f);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.flMainContent, fragment, tag);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case MessageEvent.JUMP_TO_UPLOAD:
                SqlUserInfo info = (SqlUserInfo) messageEvent.getBody();
                // Sticky, so a page added just now still gets the resident when it registers.
                if (info.getRubbishType() == 0 || info.getRubbishType() == 1) {
                    EventBus.getDefault().postSticky(new MessageEvent<SqlUserInfo>(MessageEvent.USER_NORMAL_INFO, info));
                    showFragment(fragmentGather, TAG_GATHER);
                } else if (info.getRubbishType() == 2 || info.getRubbishType() == 3) {
                    EventBus.getDefault().postSticky(new MessageEvent<SqlUserInfo>(MessageEvent.USER_SPECIAL_INFO, info));
                    showFragment(fragmentPoisonous, TAG_POISONOUS);
                }
                break;
            case MessageEvent.JUMP_TO_MAIN:
                showFragment(fragmentMain, TAG_MAIN);
                if (messageEvent.getBody() instanceof UploadSuccess) {
                    EventBus.getDefault().post(new MessageEvent<UploadSuccess>(MessageEvent.UPLOAD_SUCCESS, (UploadSuccess) messageEvent.getBody()));
                }
                break;
            case MessageEvent.PLAY_SOUND:
                SoundPoolUtils.getInstance().playSound(SOUND_CARD_READ);
                break;
            default:
                break;
        }
    }

    /**
     * The shown page handles back first; FragmentMain asks for a second press within 3 s to exit.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof FragmentBackHandler && ((FragmentBackHandler) currentFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

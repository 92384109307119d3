/*
 * Hosts ChatFragment for a consultation chat. onCreate reads the consultation id, room id and
 * input flag from the launching Intent. It then sends a diagnosis-details request for that id
 * through Volley, places a ChatFragment built from the same three values in R.id.layoutChat and
 * shows the header. Extras delivered later through onNewIntent only update the recipe fields.
 */
package com.evrinix.doctor.ui.home.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.ui.chat.ChatFragment;
import com.evrinix.doctor.ui.disposeorder.bean.DiagnosisDetailsBean;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;

import java.util.HashMap;

public class ChatActivity extends BaseActivity implements ChatFragment.OnFragmentInteractionListener {
    /**
     * Intent extra keys read in initIntent. KEY_SHOW_INPUT's string differs from its constant's
     * name, so senders should use the constants.
     */
    public static final String KEY_ZHENDAN_ID = "zhendanid";
    public static final String KEY_ROOM_ID = "roomid";
    public static final String KEY_SHOW_INPUT = "interfacetype";

    public static final String EXTRA_RECIPE_URL = "recipe_url";
    public static final String EXTRA_RECIPE_ID = "recipe_id";

    private String zhenDanId;
    private String roomId;
    private boolean showInput;
    private String recipeUrl,recipeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_chat);
        // Must run before enterChat and before the fragment is built, because both read zhenDanId,
        // roomId and showInput, which this call sets.
        initIntent();
        enterChat();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //动态添加fragment
        fragmentTransaction.replace(R.id.layoutChat, ChatFragment.newInstance(zhenDanId, roomId, showInput));
        fragmentTransaction.commit();
        displayHeader();
        setHeaderTitle("图文问诊");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces both recipe fields on each new Intent; an extra that is absent sets its field
        // to null.
        recipeUrl = intent.getStringExtra(EXTRA_RECIPE_URL);
        recipeId = intent.getStringExtra(EXTRA_RECIPE_ID);
    }

    private void initIntent() {
        Intent intent = getIntent();
        zhenDanId = intent.getStringExtra(KEY_ZHENDAN_ID);
        roomId = intent.getStringExtra(KEY_ROOM_ID);
        // Defaults to true when the sender sets no extra, so the chat input shows unless a sender
        // turns it off.
        showInput = intent.getBooleanExtra(KEY_SHOW_INPUT, true);
    }

    public void enterChat() {
        // The consultation id goes under the request key inquery_id; a missing extra puts null
        // there.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("inquery_id", zhenDanId);

        CommonNetHelper commonNetHelper = new CommonNetHelper(this,
                ConfigNet.getInstance().diagnosisDetailsUrl,
                new CommonNetHelper.SuccessListener() {

                    // Neither this callback nor the error callback acts on the reply within this
                    // class.
                    @Override
                    public void responseData(FamilyDoctorBean familyDoctorBean) {
                    }
                }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object o) {
            }
        });

        commonNetHelper.setMap(hashMap);
        commonNetHelper.setModel(DiagnosisDetailsBean.class);
        VolleyRequestController.getInstance(this).sendRequest(commonNetHelper, this);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}

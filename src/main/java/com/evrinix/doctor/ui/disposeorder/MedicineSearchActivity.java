package com.evrinix.doctor.ui.disposeorder;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.disposeorder.bean.DrugListBean;
import com.evrinix.doctor.ui.disposeorder.fragment.MedicineSearchFragment;
import com.evrinix.doctor.ui.disposeorder.fragment.SelectSpecificationFragment;
import com.evrinix.frame.base.BaseActivity;

/**
 * 搜索药品
 */
public class MedicineSearchActivity extends BaseActivity {

    /**
     * Hosts a search fragment and a specification fragment in one container, and switches by
     * show/hide rather than replace.
     */
    private FragmentManager fragmentManager;
    public DrugListBean drugListBean;
    public String inquery_id;  //诊单ID

    private MedicineSearchFragment medicineSearchFragment;
    private SelectSpecificationFragment selectSpecificationFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dismissHeader();
        setLayoutView(R.layout.activity_medicinesearch);
        fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has brought both back, shown or hidden as they
        // were, so they are taken up again instead of adding new ones over them.
        if (savedInstanceState != null) {
            medicineSearchFragment = (MedicineSearchFragment) fragmentManager.findFragmentByTag("search");
            selectSpecificationFragment = (SelectSpecificationFragment) fragmentManager.findFragmentByTag("spec");
        } else {
            medicineSearchFragment = new MedicineSearchFragment();
            selectSpecificationFragment = new SelectSpecificationFragment();
            // Both fragments sit in the same container, with the later one on top. The spec
            // fragment must be hidden for search to be seen.
            fragmentManager.beginTransaction().add(R.id.content_frame, medicineSearchFragment, "search").commit();
            fragmentManager.beginTransaction().add(R.id.content_frame, selectSpecificationFragment, "spec").commit();
        }
        if (getIntent() != null) {
            //获取药品信息
            drugListBean = (DrugListBean) getIntent().getSerializableExtra("drugListBean");
            //获取诊单ID
            inquery_id = getIntent().getStringExtra("inquery_id");
        }

        // With a drug passed in, the screen opens on spec selection. The search fragment stays
        // under it, unhidden.
        if (drugListBean != null) { //修改/取出药单,跳转选择规格
            fragmentManager.beginTransaction().show(selectSpecificationFragment).commit();
        } else if (savedInstanceState == null) { // a restored spec fragment stays as the user left it
            fragmentManager.beginTransaction().hide(selectSpecificationFragment).commit();
        }
    }

    /**
     * 显示选择规格界面
     * @param drugListBean
     */
    public void showSelectSpecification(DrugListBean drugListBean) {
        fragmentManager.beginTransaction().hide(medicineSearchFragment).commit();  //隐藏药品搜索界面
        fragmentManager.beginTransaction().show(selectSpecificationFragment).commit(); //显示选择药品规格界面
        // The drug is handed over before getDrugSpec is called.
        selectSpecificationFragment.setBundle(drugListBean);
        selectSpecificationFragment.getDrugSpec();
    }

    /**
     * 返回
     */
    public void back(){
        // Reverse of showSelectSpecification. The spec fragment keeps its last drug.
        fragmentManager.beginTransaction().hide(selectSpecificationFragment).commit();  //隐藏选择药品规格界面
        fragmentManager.beginTransaction().show(medicineSearchFragment).commit(); //显示药品搜索界面
    }
}

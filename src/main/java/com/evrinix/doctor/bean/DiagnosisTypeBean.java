/*
 * Holds one service type string with a flag saying whether it is selected; the flag can be changed
 * later through setBeChosen.
 */
package com.evrinix.doctor.bean;

import com.evrinix.frame.utils.StringUtils;

public class DiagnosisTypeBean {

    private String serviceType;
    private boolean beChosen;

    public DiagnosisTypeBean(String serviceType, boolean beChosen) {
        // Skips the assignment when StringUtils.isEmpty accepts the argument, leaving serviceType
        // null; setServiceType has no such check.
        if (!StringUtils.isEmpty(serviceType)) {
            this.serviceType = serviceType;
        }
        this.beChosen = beChosen;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public boolean isBeChosen() {
        return beChosen;
    }

    public void setBeChosen(boolean beChosen) {
        this.beChosen = beChosen;
    }
}

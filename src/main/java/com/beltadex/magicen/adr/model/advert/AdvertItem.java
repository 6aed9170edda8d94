/*
 * Holds the settings of one ad slot: whether it is open, plus a primary and a fallback pair of SSP
 * type and position id. Every field has a setter, so code can fill the slot as well as a decoder
 * can. Callers read the extra pair when the primary one is not used.
 */
package com.beltadex.magicen.adr.model.advert;

import java.io.Serializable;

/** An ad slot: a primary and an extra (fallback) SSP type and position id. */
public class AdvertItem implements Serializable {
    private boolean open;
    private int sspType;
    private String posId;
    private int extrasspType;
    private String extraPosId;

    public boolean isOpen() { return open; }
    public void setIsOpen(boolean open) { this.open = open; }
    public int getSspType() { return sspType; }
    public void setSspType(int sspType) { this.sspType = sspType; }
    public String getPosId() { return posId; }
    public void setPosId(String posId) { this.posId = posId; }
    public int getExtrasspType() { return extrasspType; }
    public void setExtrasspType(int extrasspType) { this.extrasspType = extrasspType; }
    public String getExtraPosId() { return extraPosId; }
    public void setExtraPosId(String extraPosId) { this.extraPosId = extraPosId; }
}

package com.belsavex.weifeng.bluetoothle.newupgrade;

import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.tlv_upgrade_data_pack_t;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.tlv_upgrade_info_t;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.tlv_upgrade_req_t;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;

/**
 * The app's side of the new upgrade protocol: upgrade request, file info and 32-byte data packets,
 * each a TLV frame ready for BleManager.sendByteData. The board answers with msgids 0xFB to 0xFE.
 */
public class NewProtocol {

    public static byte[] pack_upgrade_request(byte addr) {
        tlv_upgrade_req_t.ByReference req = new tlv_upgrade_req_t.ByReference();
        req.addr = addr;
        return MobileCmdPack.Tlv_Upgrade_Req_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), req);
    }

    public static byte[] pack_upgrade_info(byte addr, int swVersion, int hwVersion, int fwLength) {
        tlv_upgrade_info_t.ByReference info = new tlv_upgrade_info_t.ByReference();
        info.addr = addr;
        info.sw_ver = swVersion;
        info.hw_ver = hwVersion;
        info.fw_len = fwLength;
        return MobileCmdPack.Tlv_Upgrade_Info_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), info);
    }

    /** A chunk shorter than 32 bytes (the last one) goes zero-padded; the board knows the length from the info. */
    public static byte[] pack_upgrade_data(byte addr, short index, byte[] data) {
        tlv_upgrade_data_pack_t.ByReference pack = new tlv_upgrade_data_pack_t.ByReference();
        pack.addr = addr;
        pack.index = index;
        System.arraycopy(data, 0, pack.data, 0, data.length);
        return MobileCmdPack.Tlv_Upgrade_Data_Pack_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), pack);
    }
}

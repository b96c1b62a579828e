package com.belsavex.weifeng.bluetoothle.clibrary;

/**
 * Frame structures of the single-TLV protocol: 0x55 0xAA, msgid, length (high byte first),
 * payload, check (XOR of msgid, both length bytes and the payload), 0xF0.
 */
public class single_tlv_frame {

    public static class Single_Tlv_Message_Typedef {
        /** Signed: the upgrade acks 0xFB..0xFE read as -5..-2. */
        public byte msgid;
        public short length;
        /** Fixed capacity, large enough for a YModem STX block (2 + 1 + 1 + 1024 bytes). */
        public byte[] payload = new byte[1100];
        public byte check;

        public static class ByReference extends Single_Tlv_Message_Typedef {
        }
    }

    /** State of Single_Tlv_Parse_Char between bytes; parse_result 6 means a whole frame. */
    public static class Single_Tlv_Parse_Status_Typedef {
        public byte parse_state;
        public byte parse_result;
        public short payload_index;

        public static class ByReference extends Single_Tlv_Parse_Status_Typedef {
        }
    }
}

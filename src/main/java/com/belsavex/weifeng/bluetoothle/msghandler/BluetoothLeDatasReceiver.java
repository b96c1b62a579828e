/*
 * Splits each chunk of bytes received from the Bluetooth link between two parsers and forwards
 * finished messages to attached observers. receiveData holds the instance lock and feeds every
 * byte first to the native TLV parser in CLibrary, which keeps its progress in two reused
 * structures. The same bytes then go through a byte-by-byte state machine for camera gimbal
 * frames. That machine keeps its progress in the static cmd_parse, so a frame may span several
 * calls. Completed TLV messages go straight to observers, while camera frames must pass the check
 * byte, be ACK frames and survive the unpacker first.
 */
package com.belsavex.weifeng.bluetoothle.msghandler;

import com.belsavex.weifeng.Interface.ObservableCmd;
import com.belsavex.weifeng.Interface.ObserverCmd;
import com.belsavex.weifeng.bluetoothle.bean.CamCMD;
import com.belsavex.weifeng.bluetoothle.bean.CmdParseBean;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 蓝牙消息接收
 * 串口收到的数据首先通过移动云台包的库解析
 * 如果库解析Status为6的话说明是 移动云台的包解析成功了，通知观察者
 * 随后再 自解析 相机云台的数据包
 */
public class BluetoothLeDatasReceiver implements ObservableCmd {
    private static final String TAG = "BluetoothLeDatasReceiver";
    private static BluetoothLeDatasReceiver bluetoothLeDatasReceiver;
    /**
     * Static, so the frame parser's state, type, len, count and buffers survive between
     * receiveData calls and a frame split across packets continues where it stopped.
     */
    private static volatile CmdParseBean cmd_parse = new CmdParseBean();
    /**
     * Converts an accepted CmdParseBean into a SingleCamMessage; a null result means observers are
     * not called.
     */
    private Unpacker<CmdParseBean> unpacker;
    /**
     * Scratch list drained front to back by the camera parsers; a failed check pushes bytes back
     * at its front for a second scan.
     */
    private volatile List<Byte> receiveDatas;

    private ArrayBlockingQueue<byte[]> receiveMsgQuene;

    private Timer timerReceiver;


    //移动云台使用
    private single_tlv_frame.Single_Tlv_Parse_Status_Typedef.ByReference status_typedef ;
    /**
     * Both structures are passed to the native parser for every byte and reused, so observers
     * receive the same object each time and its content is overwritten as later bytes are parsed.
     */
    private single_tlv_frame.Single_Tlv_Message_Typedef.ByReference message_typedef;

    private BluetoothLeDatasReceiver() {
        unpacker = new MsgUnpacker();
        receiveDatas = new LinkedList<>();
        receiveMsgQuene = new ArrayBlockingQueue<>(100000);
        timerReceiver = new Timer("weifeng_gimbal_msg_receiver");

        status_typedef = new single_tlv_frame.Single_Tlv_Parse_Status_Typedef.ByReference();
        message_typedef = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();

    }

    /**
     * Lazily creates the single receiver under the class lock.
     */
    public synchronized static BluetoothLeDatasReceiver getInstance() {
        if (bluetoothLeDatasReceiver == null) {
            bluetoothLeDatasReceiver = new BluetoothLeDatasReceiver();
        }
        return bluetoothLeDatasReceiver;
    }

    /**
     * 接收串口过来的数据包
     *
     * @param resultBytes 串口数据包
     */
    public void receiveData(byte[] resultBytes) {
        // The instance lock keeps both parsers' shared state consistent when chunks arrive from
        // different threads; observers are also called while it is held.
        synchronized (this) {
            if (resultBytes != null && resultBytes.length > 0) {
                //首先以云台库解析
                parseMobileGimbalDatas(resultBytes);
                //再自解析相机云台的数据包
                parseCameraGimbalDatas(resultBytes);
            }

        }
    }

    /**
     * Masks each byte to 0..255 (0xFF becomes 255, not -1) before the native call; every time the
     * status reports success the message goes to observers, so one chunk can yield several
     * messages.
     */
    private void parseMobileGimbalDatas(byte[] resultBytes) {
        for (int i = 0; i < resultBytes.length; i++) {
            short receive_char = (short)(resultBytes[i] & 0x00ff);
            CLibrary.INSTANCE.Single_Tlv_Parse_Char(receive_char,status_typedef,message_typedef);
            //说明解出来了
            if(status_typedef.parse_result == CamCMD.Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_SUCCESS){
                onMobileDataReceive(message_typedef);
            }
        }
    }

    /**
     * Copies the chunk into receiveDatas and hands each byte, in order, to CamCMD.Cam_Parse_Byte,
     * which keeps its own parse state.
     */
    private synchronized void parseCameraGimbalDatasWithCamCmd(byte[] resultBytes) {
        receiveDatas.clear();
        for (int i = 0; i < resultBytes.length; i++) {
            receiveDatas.add(resultBytes[i]);
        }
        while (receiveDatas.size() > 0) {
            byte aByte = receiveDatas.get(0);
            receiveDatas.remove(0);
            CamCMD.Cam_Parse_Byte(aByte);
        }
    }
    /**
     * Bytes of the current frame after the second header byte (command, both length bytes,
     * payload, check byte); cleared when a second header byte is examined and replayed if the
     * check fails.
     */
    private final List<Byte> buff = new LinkedList<>();
    /**
     * Frame order as parsed: first header byte, second header byte choosing command or ACK,
     * command, length low byte, length high byte, payload, one check byte. buf holds command, both
     * length bytes and payload, so count reaches len + 3.
     */
    private synchronized void parseCameraGimbalDatas(byte[] resultBytes) {
        receiveDatas.clear();
        for (int i = 0; i < resultBytes.length; i++) {
            receiveDatas.add(resultBytes[i]);
        }
        while (receiveDatas.size() > 0) {
            byte aByte = receiveDatas.get(0);
            receiveDatas.remove(0);
            switch (cmd_parse.state) {
                case 0://帧头1
                    if (aByte == CamCMD.ACK_HEAD1) {
                        cmd_parse.state = 1;
                    }
                    break;
                case 1://帧头2
                    if (aByte == (byte) CamCMD.CMD_HEAD2) {
                        cmd_parse.type = CmdParseBean.Frame_Cmd;     //请求指令
                        cmd_parse.state = 2;
                    } else if (aByte == CamCMD.ACK_HEAD2) {
                        cmd_parse.type = CmdParseBean.Frame_Ack;         //接收指令
                        cmd_parse.state = 2;
                    } else if (aByte == CamCMD.ACK_HEAD1) {
                        cmd_parse.state = 1;
                    } else {
                        cmd_parse.state = 0;
                    }
                    buff.clear();
                    cmd_parse.count = 0;
                    break;
                case 2://命令字
                    // Only commands below 23 are accepted. A repeated 0xAA restarts the header,
                    // and any other byte drops back to header search.
                    if ((aByte & 0xff) < 23) {
                        cmd_parse.cmd = aByte;
                        cmd_parse.buf[cmd_parse.count++] = aByte;
                        buff.add(aByte);
                        cmd_parse.len = 0;
                        cmd_parse.state = 4;//接下来解析数据长度的低字节
                    } else if (aByte == CamCMD.ACK_HEAD1) {
                        cmd_parse.state = 1;
                    } else {
                        cmd_parse.state = 0;
                    }
                    break;
                case 3://数据长度的高字节
                    cmd_parse.buf[cmd_parse.count++] = aByte;
                    // Adds the high byte times 256 to the low byte stored in state 4: low 0x05 and
                    // high 0x00 give len 5. aByte is signed, so a high byte of 0x80 or more makes
                    // len negative and the frame is rejected below.
                    cmd_parse.len = (short) (cmd_parse.len + (aByte * 256));
                    buff.add(aByte);
                    if (cmd_parse.len > 0 && cmd_parse.len < 297) {
                        cmd_parse.payload = new byte[cmd_parse.len];
                        cmd_parse.state = 5;
                    } else if (cmd_parse.len == 0) {// 对于无有效载荷的命令，跳过数据区
                        cmd_parse.payload = new byte[0];
                        cmd_parse.state = 6;
                    } else {
                        cmd_parse.state = 0;
                    }
                    break;
                case 4://数据长度的低字节
                    cmd_parse.buf[cmd_parse.count++] = aByte;
                    cmd_parse.len = (short) (aByte & 0x00ff);
                    cmd_parse.state = 3;
                    buff.add(aByte);
                    break;
                case 5://读有效载荷数据
                    cmd_parse.buf[cmd_parse.count++] = aByte;
                    buff.add(aByte);
                    if (cmd_parse.count == cmd_parse.len + 3) {// 当收到的字节数count等于数据长度值加上3（即有效载荷数据+命令字+长度）时，成功读取有效载荷完毕
                        cmd_parse.state = 6;
                    }
                    break;
                case 6:
                    // This byte is the check byte, compared with the low 8 bits of get_crc32 over
                    // buf[0..len+3), i.e. command, both length bytes and payload; with len 5 that
                    // covers 8 bytes.
                    byte[] tempData = new byte[cmd_parse.len + 3];
                    byte crcCheckCode = 0;

                    buff.add(aByte);
                    System.arraycopy(cmd_parse.buf, 0, tempData, 0, cmd_parse.len + 3);
                    crcCheckCode = (byte) (CLibrary.INSTANCE.get_crc32(tempData, tempData.length) & 0x0000000000FFL);

                    if (cmd_parse.len != 0) {
                        try {
                            // The payload follows the command and the two length bytes, hence
                            // source offset 3.
                            System.arraycopy(cmd_parse.buf, 3, cmd_parse.payload, 0, cmd_parse.len);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    if (crcCheckCode == aByte) {
                        cmd_parse.crc = aByte;
                        cmd_parse.count = 0;
                        if (cmd_parse.type == CmdParseBean.Frame_Ack) {//只有ACK指令才通知观察者
                            onCameraDataReceive(cmd_parse);
                        }
                    } else {
                        // On a mismatch the command, length, payload and check bytes go back to
                        // the front of the list and are rescanned from state 0, so a header hidden
                        // among them is still found; the two header bytes already consumed are not
                        // replayed.
                        receiveDatas.addAll(0, buff);
                    }
                    cmd_parse.state = 0;
                    break;
            }
        }
    }

    //======= ObserverCmd Mode==================
    private List<ObserverCmd> observerCmds = new ArrayList<>();

    /**
     * Observers sit in a plain list and are called in attach order; attach and detach take no
     * lock.
     */
    @Override
    public void attach(ObserverCmd observerCmd) {
        observerCmds.add(observerCmd);
    }

    @Override
    public void detach(ObserverCmd observerCmd) {
        observerCmds.remove(observerCmd);
    }

    /**
     * Runs on the thread that called receiveData, once per completed TLV message.
     */
    @Override
    public void onMobileDataReceive(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference msg) {
        for (int i = 0; i < observerCmds.size(); i++) {
            ObserverCmd observerCmd = observerCmds.get(i);
            observerCmd.onMobileData(msg);
        }
    }

    /**
     * Observers get only the unpacked message, and nothing at all when the unpacker returns null.
     */
    @Override
    public void onCameraDataReceive(CmdParseBean msg) {
        SingleCamMessage message= unpacker.unpack(msg);
        if (message==null)return;
        for (int i = 0; i < observerCmds.size(); i++) {
            ObserverCmd observerCmd = observerCmds.get(i);
            observerCmd.onCameraData(message);
        }
    }
}

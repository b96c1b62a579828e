/*
 * Drives a host-side YModem-style firmware transfer over BLE. Events passed to setYmodemEvent
 * advance a state machine in dealWithEvent, which sends a file-info frame, then 1024-byte data
 * blocks taken from mbinPackData at mbinPackOffset, then command 1; each frame is encoded through
 * MobileCmdPack and written with BleManager. configAddr must supply a nonzero address and data
 * before startYmodemUpdate resets the counters, sends command 5 and starts a repeating 15-second
 * timer. Each tick resends the frame for the current state, and after more than five ticks without
 * an event it reports a timeout. Every non-normal result goes to the listener, stops the timer and
 * clears the address and data, so a new run needs configAddr again.
 */
package com.belsavex.weifeng.bluetoothle.WFYmodem;

import android.content.Context;

import com.clj.fastble.BleManager;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.belsavex.weifeng.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WFYmodem {
    public static final String TAG = "WFYmodem";

    public static final String FILE_NAME = "MSAFirmware";

    public static final String FILE_TYPE = "bin";

    /**
     * Replaced on every event and on start, so the 15-second period is counted from the last
     * event; mtimeOutCount counts its ticks since then.
     */
    public Timer mtimeOutTimer;
    public int mtimeOutCount;

    /**
     * Complement of mYModemSeq, kept as 0xFF minus the sequence; both go into every file-info and
     * data frame header.
     */
    public int mYModemNotSeq = 0xFF;
    public int mYModemSeq;
    /**
     * One of YModem_Host_State; read and written both by dealWithEvent and by the timer thread in
     * timeOutTimerRun.
     */
    public int mYmodemState = YModem_Host_State.YMODEM_STATE_WAIT_FILE_INFO_REQUEST;
    public int mYmodemResult = YModem_Host_Result.YMODEM_RESULT_NORMAL;
    public int mYmodemEvent = YModem_Host_Event.YMODEM_EVENT_NONE;
    /**
     * Incremented on each acknowledged data block; startYmodemUpdate does not reset it, so it
     * carries over between runs.
     */
    public int progressVIndex =0;

    public int mbootLoaderAddr;
    public byte[] mbinPackData;
    /**
     * Byte offset of the block being sent; it only advances, by 1024, when a data block is
     * acknowledged.
     */
    public int mbinPackOffset;

    public YmodemValueChangeListener ymodemValueChangeListener;

    private Context mContext;

    public WFYmodem(Context context) {

        mContext = context;
    }

    /**
     * Clears the timeout count and restarts the timer before handling the event, so each response
     * gives the current state a fresh six-tick window.
     */
    public void setYmodemEvent(int event){
        mtimeOutCount = 0;
        startTimer();
        mYmodemEvent = event;
        dealWithEvent(event);
    }

    public void setmYmodemResult(int result){
        mYmodemResult = result;
    }
    /**
     * Each state accepts only specific events; any other event reports EVENT_DISMATCH, and
     * setYmodemResultValue then ends the transfer and returns to the first state.
     */
    public void dealWithEvent(int event){
        LogUtils.e(TAG,"dealWithEvent方法中mYmodemState =="+mYmodemState+"====event==="+event);
        switch (mYmodemState){
            case YModem_Host_State.YMODEM_STATE_WAIT_FILE_INFO_REQUEST:
                //等待发送了info之后收到C，发送info后收到ack，表明可以发送文件数据了
                if(event == YModem_Host_Event.YMODEM_EVENT_RX_C){
                    // The file-info frame goes out with sequence 0 and complement 0xFF, as set by
                    // startYmodemUpdate.
                    sendFileInfo();
                    mYmodemState = YModem_Host_State.YMODEM_STATE_TX_FILE_INFO;
                }else{
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_EVENT_DISMATCH);
                }
                break;
            case YModem_Host_State.YMODEM_STATE_TX_FILE_INFO:
                if(event == YModem_Host_Event.YMODEM_EVENT_RX_ACK){
                    mYmodemState = YModem_Host_State.YMODEM_STATE_WAIT_FILE_DATA_REQUEST;
                }else {
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_EVENT_DISMATCH);
                }
                break;
            case YModem_Host_State.YMODEM_STATE_WAIT_FILE_DATA_REQUEST:
                if(event == YModem_Host_Event.YMODEM_EVENT_RX_C){
                    // The sequence is bumped before sending, so the first data block carries
                    // sequence 1 while the offset is still 0.
                    updateYmodemFrameInfo();
                    sendSingleBoardBinPackData(splitBinPackDataToValueData());
                    mYmodemState = YModem_Host_State.YMODEM_STATE_TX_FILE_DATA;
                }else if(event != YModem_Host_Event.YMODEM_EVENT_RX_ACK){
                    // an ACK is ignored while waiting for the data request
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_EVENT_DISMATCH);
                }
                break;
            case YModem_Host_State.YMODEM_STATE_TX_FILE_DATA:
                if(event == YModem_Host_Event.YMODEM_EVENT_RX_ACK){
                    // On ACK the sequence and offset advance before the next block is built. For
                    // 2500 bytes, blocks go out at offsets 0, 1024 and 2048; after the third ACK
                    // the offset is 3072, so command 1 is sent instead and the state stays here
                    // until a NACK.
                    updateYmodemFrameInfo();
                    progressVIndex++;
                    LogUtils.w(TAG,"progressVIndex===发送到进度=="+progressVIndex);
                    mbinPackOffset += 1024;
                    sendSingleBoardBinPackData(splitBinPackDataToValueData());
					mYmodemState = YModem_Host_State.YMODEM_STATE_TX_FILE_DATA;
                }else if(event == YModem_Host_Event.YMODEM_EVENT_RX_NACK){
                    // A NACK here sends command 1 again and moves on to wait for the final ACK.
                    sendYmodemCmd(1);
                    mYmodemState = YModem_Host_State.YMODEM_STATE_TX_SECOND_EOT;
                }else{
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_EVENT_DISMATCH);
                }
                break;
            case YModem_Host_State.YMODEM_STATE_TX_SECOND_EOT:
                if(event == YModem_Host_Event.YMODEM_EVENT_RX_ACK){
                    // Success is set here, but setYmodemResultValue then resets the state to the
                    // first one and clears the address and data.
                    mYmodemState = YModem_Host_State.YMODEM_STATE_SUCCESS;
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_SUCCESS);
                    LogUtils.e(TAG,"=======YMODEM_STATE_SUCCESS====mYmodemState==="+mYmodemState);
                }else{
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_EVENT_DISMATCH);
                    LogUtils.e(TAG,"=======YMODEM_RESULT_EVENT_DISMATCH====mYmodemState==="+mYmodemState);
                }
                break;
            case YModem_Host_State.YMODEM_STATE_SUCCESS:
                break;
            default:
                break;
        }
    }

    public int getYmodemResult(){
        return mYmodemResult;

    }

    /**
     * The timer resends this frame in both TX_FILE_INFO and WAIT_FILE_DATA_REQUEST, using whatever
     * sequence pair is current at that moment.
     */
    public void sendFileInfo(){
        single_tlv_frame.Single_Tlv_Message_Typedef.ByReference ymodemFileInfoTlvFormat = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
        single_tlv_message.tlv_ymodem_soh_t.ByReference ymodemFileInfo = new single_tlv_message.tlv_ymodem_soh_t.ByReference();
        byte[] fileNameValue = "MSAUpdate.bin".getBytes();


        ymodemFileInfo.addr = (short) mbootLoaderAddr;
        ymodemFileInfo.seq = (byte) mYModemSeq;
        ymodemFileInfo.complement_seq = (byte) mYModemNotSeq;

        // Copies the name, then zeroes the rest up to 128 bytes; for this 13-byte name that is
        // indices 13 to 127.
        for(int i = 0; i < fileNameValue.length;i++){
            ymodemFileInfo.data[i] = fileNameValue[i];
        }
        for(int i = fileNameValue.length; i < 128;i++){
            ymodemFileInfo.data[i] = 0;
        }

        byte[] sendValue = MobileCmdPack.Tlv_Ymodem_Soh_Msg_Encode(ymodemFileInfoTlvFormat,ymodemFileInfo);
        BleManager.getInstance().sendByteData(sendValue);
    }

    public boolean sendSingleBoardBinPackData(byte[] binPackValueData){
        // This check must stay before the copy loop. Once the offset reaches the end,
        // splitBinPackDataToValueData returns null, and command 1 (logged as EOT) is sent instead
        // of data. True reports that end.
        if(mbinPackOffset >= mbinPackData.length){
            sendYmodemCmd(1);
            return true;
        }
        // The offset is not changed here, so a timer resend rebuilds and repeats the same block.
        single_tlv_frame.Single_Tlv_Message_Typedef.ByReference ymodemBinDataTlvFormat = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
        single_tlv_message.tlv_ymodem_stx_t.ByReference ymodemBinData = new single_tlv_message.tlv_ymodem_stx_t.ByReference();
        ymodemBinData.addr = (short) mbootLoaderAddr;
        ymodemBinData.seq = (byte) mYModemSeq;
        ymodemBinData.complement_seq = (byte) mYModemNotSeq;
        for(int i = 0; i < binPackValueData.length; i++){
            ymodemBinData.data[i] = binPackValueData[i];
        }
        byte[] sendWritePack = MobileCmdPack.Tlv_Ymodem_Stx_Msg_Encode(ymodemBinDataTlvFormat,ymodemBinData);
        BleManager.getInstance().sendByteData(sendWritePack);
        LogUtils.e(TAG,"===STX序号=="+mYModemSeq);
        LogUtils.w(TAG,"===mbinPackOffset=="+ mbinPackOffset + "%%%%%%%%%%%%%%==mbinPackData.length=="+ mbinPackData.length);
        // False means a data block went out rather than the end command.
        return false;
    }
    /**
     * 需要发送C依次 等待C 传bin文件信息，sendYmodemCmd(5);之后进入一下个case:
     * 发送bin文件信息，（等待respon发送ACK）
     * 发送bin(STX  等待Rx C)
     * 回复Ack
     * 发送EOT
     * 回复ACK后 返回消息给和通信线程
     */
    public void sendYmodemCmd(int cmd){
        // Sends a single command byte with the bootloader address; in this class it is called with
        // 5 at start and on its resends, and with 1 after the data.
        single_tlv_frame.Single_Tlv_Message_Typedef.ByReference ymodemCmdTlvFormat = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
        single_tlv_message.tlv_ymodem_cmd_t.ByReference ymodemCmd = new single_tlv_message.tlv_ymodem_cmd_t.ByReference();
        ymodemCmd.addr = (short) mbootLoaderAddr;
        ymodemCmd.cmd = (byte) cmd;
        byte[] sendValue = MobileCmdPack.Tlv_Ymodem_Cmd_Msg_Encode(ymodemCmdTlvFormat,ymodemCmd);
        BleManager.getInstance().sendByteData(sendValue);
    }
    public void startYmodemUpdate(){

        // Does nothing unless configAddr gave a nonzero address and non-null data; after a
        // finished run the address is 0, so this call is skipped.
        if((mbootLoaderAddr != 0)&&(mbinPackData != null)){
            mYModemSeq = 0;
            mYModemNotSeq = 0xFF;
            mbinPackOffset = 0;
            mtimeOutCount = 0;
            mYmodemState = YModem_Host_State.YMODEM_STATE_WAIT_FILE_INFO_REQUEST;
            mYmodemResult = YModem_Host_Result.YMODEM_RESULT_NORMAL;
            mYmodemEvent = YModem_Host_Event.YMODEM_EVENT_NONE;
            sendYmodemCmd(5);
            startTimer();
        }
    }

    /**
     * Cancels any previous timer first, so only one timeout task runs; the first tick comes after
     * 15 s and then every 15 s, on the timer's own thread.
     */
    public void startTimer(){
        if(mtimeOutTimer != null){
            mtimeOutTimer.cancel();
            mtimeOutTimer = null;
        }
        mtimeOutTimer = new Timer("time_out_receive");
        mtimeOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeOutTimerRun();
            }
        },15*1000,15*1000);
    }

    /**
     * Called from setYmodemResultValue when a transfer ends; it also resets the tick count.
     */
    public void stopTimer(){
        mtimeOutCount = 0;
        mtimeOutTimer.cancel();
        mtimeOutTimer = null;
    }
    /**
     * Because each event resets the count, timeOut first becomes true on the sixth tick, about 90
     * seconds after the last event; the first five ticks resend the current state's frame.
     */
    public void timeOutTimerRun(){
        mtimeOutCount++;
        boolean timeOut;
        if(mtimeOutCount > 5){
            timeOut = true;
        }else{
            timeOut = false;
        }
        switch (mYmodemState){
            case YModem_Host_State.YMODEM_STATE_WAIT_FILE_INFO_REQUEST:
                if(timeOut){
                    // Timeouts reach the listener on this timer thread, and end the transfer.
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_WAIT_FILE_INFO_REQUEST_TIMEOUT);
                }else{
                    sendYmodemCmd(5);
                }
                break;
            case YModem_Host_State.YMODEM_STATE_TX_FILE_INFO:
                if(timeOut){
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_TX_FILE_INFO_TIMEOUT);
                }else{
                    sendFileInfo();
                }
                break;
            case YModem_Host_State.YMODEM_STATE_WAIT_FILE_DATA_REQUEST:
                if(timeOut){
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_WAIT_FILE_DATA_REQUEST_TIMEOUT);
                }else{
                    // Resends the file-info frame, the last frame sent before this state was
                    // entered.
                    sendFileInfo();
                }
                break;
            case YModem_Host_State.YMODEM_STATE_TX_FILE_DATA:
                if(timeOut){
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_TX_FILE_DATA_TIMEOUT);
                }else{
                    // Rebuilds the block at the unchanged offset with the unchanged sequence, so
                    // it repeats the last block; past the end it resends command 1.
                    sendSingleBoardBinPackData(splitBinPackDataToValueData());
                }
                break;
            case YModem_Host_State.YMODEM_STATE_TX_SECOND_EOT:
                if(timeOut){
                    setYmodemResultValue(YModem_Host_Result.YMODEM_RESULT_TX_SECOND_EOT_TIMEOUT);
                    LogUtils.e(TAG,"========YMODEM_RESULT_TX_SECOND_EOT_TIMEOUT=======");
                }else{
                    sendYmodemCmd(1);
                    LogUtils.e(TAG,"========TLV_YMODEM_EOT=======");
                }
                break;
            case YModem_Host_State.YMODEM_STATE_SUCCESS:
                break;
            default:
                break;
        }
    }
    public byte[] splitBinPackDataToValueData(){
        // Always returns 1024 bytes, or null once the offset reaches the end of the data.
        byte[] packValue = new byte[1024];
        if(mbinPackOffset >= mbinPackData.length){
            return null;
        }
        // The last block is zero-padded to the full 1024 bytes. For example, 2500 bytes at offset
        // 2048 copies 452 bytes and zeroes 572.
        if((mbinPackOffset) + 1024 >= mbinPackData.length){
            // The >= also sends an exactly full last block this way: 2048 bytes at offset 1024
            // copies 1024 bytes and zeroes none.
            System.arraycopy(mbinPackData,mbinPackOffset,packValue,0,mbinPackData.length-mbinPackOffset);
            for(int i = mbinPackData.length-mbinPackOffset; i < 1024; i++){
                packValue[i] = 0;
            }
        }else{
            System.arraycopy(mbinPackData,mbinPackOffset,packValue,0,1024);
        }
        return packValue;
    }


    /**
     * Stores the array reference as given; the address goes into every frame header.
     */
    public void configAddr(int addr, byte[] binPackData){
        mbootLoaderAddr = addr;
        mbinPackData = binPackData;
    }

    public void resetAddr(int addr, byte[] binPackData){

    }
    /**
     * seq++
     * %255
     * 互补序号
     */
    public void updateYmodemFrameInfo(){
        // The sequence wraps modulo 0xFF, so 254 becomes 0 rather than 255; the complement
        // follows, for example sequence 3 gives 252.
        int seq = mYModemSeq;
        seq += 1;
        seq %= 0xFF;
        mYModemSeq = seq;
        mYModemNotSeq = 0xFF - mYModemSeq;
        LogUtils.w(TAG,"seq===seq==seq********=="+ mYModemSeq);
    }


    public void setYmodemValueChangeListener(YmodemValueChangeListener listener){
        ymodemValueChangeListener = listener;
    }
    /**
     * Every result, NORMAL included, reaches the listener on the calling thread. Any other result,
     * success included, resets the state, stops the timer and clears the address and data, so
     * startYmodemUpdate does nothing until configAddr is called again.
     */
    public void setYmodemResultValue(int changedValue){
        mYmodemResult = changedValue;
        ymodemValueChangeListener.resultChanged(mYmodemResult);
        if(changedValue!=YModem_Host_Result.YMODEM_RESULT_NORMAL){
            LogUtils.e(TAG,"收到ymodem结果result=="+changedValue);
            mYmodemState = YModem_Host_State.YMODEM_STATE_WAIT_FILE_INFO_REQUEST;
            stopTimer();
            configAddr(0,new byte[0]);
        }
    }
    /**
     * Unlike stopTimer, this checks for a null timer and leaves the tick count unchanged.
     */
    public void releaseAllTimer() {
        if (mtimeOutTimer != null) {
            mtimeOutTimer.cancel();
            mtimeOutTimer = null;
        }
    }
    /**
     * Values follow the order of the exchange; dealWithEvent and timeOutTimerRun both switch on
     * them.
     */
    public interface YModem_Host_State{
        int YMODEM_STATE_WAIT_FILE_INFO_REQUEST = 0;
        int YMODEM_STATE_TX_FILE_INFO 			= 1;
        int YMODEM_STATE_WAIT_FILE_DATA_REQUEST = 2;
        int YMODEM_STATE_TX_FILE_DATA 			= 3;
        int YMODEM_STATE_TX_SECOND_EOT 			= 4;
        int YMODEM_STATE_SUCCESS 			    = 5;
    }
    public interface YModem_Host_Event{
        int YMODEM_EVENT_NONE 					= 0;
        int YMODEM_EVENT_RX_C 					= 1; //收到request means read to send
        int YMODEM_EVENT_RX_ACK 				= 2; //	收到ack 确认	means	current	file infomation receive	done
        int YMODEM_EVENT_RX_NACK 				= 3;
    }
    /**
     * Every value except NORMAL, SUCCESS included, ends the transfer in setYmodemResultValue.
     */
    public interface YModem_Host_Result{
        int YMODEM_RESULT_NORMAL 				  = 0;
        int YMODEM_RESULT_WAIT_FILE_INFO_REQUEST_TIMEOUT = 1;
        int YMODEM_RESULT_TX_FILE_INFO_TIMEOUT 			 = 2;
        int YMODEM_RESULT_WAIT_FILE_DATA_REQUEST_TIMEOUT = 3;
        int YMODEM_RESULT_TX_FILE_DATA_TIMEOUT 			 = 4;
        int YMODEM_RESULT_TX_SECOND_EOT_TIMEOUT 		 = 5;
        int YMODEM_RESULT_EVENT_DISMATCH                 = 6;
        int YMODEM_RESULT_SUCCESS                        = 7;
    }

    /**
     * Called on the thread that calls setYmodemEvent for event results, and on the timer thread
     * for timeouts.
     */
    public interface YmodemValueChangeListener{
        void resultChanged(int ValueCode);
    }
}

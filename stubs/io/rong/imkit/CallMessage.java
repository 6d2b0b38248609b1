package io.rong.imkit;

/**
 * Stand-in for the call-record message of the maker's IM kit: who it goes to, when, whether this
 * side sent it, and its content (the call's duration extra, message type and end reason).
 */
public class CallMessage {
    private String targetId;
    private boolean send;
    private long sendTime;
    private MsgContent content;

    public static class MsgContent {
        private String extra;
        private int msgType;
        private int reason;

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public void setReason(int reason) {
            this.reason = reason;
        }
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public MsgContent getContent() {
        return content;
    }

    public void setContent(MsgContent content) {
        this.content = content;
    }
}

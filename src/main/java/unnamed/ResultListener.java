package unnamed;

public interface ResultListener {
    void onResult(ReceivedMessage message);
}

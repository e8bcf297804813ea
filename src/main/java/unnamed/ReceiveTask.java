package unnamed;

public interface ReceiveTask {
    void handle(Message message);
}

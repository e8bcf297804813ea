package unnamed;

public interface ResultListener {
    void onResult(DownstreamResponse message);
}

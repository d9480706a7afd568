package cn.i9i9.man;

public final class R {
    private R() {
    }
}

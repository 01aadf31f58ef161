package sdb;

/** The connection type that SdbConnection implements. */
public interface TvConnection extends Session {
}

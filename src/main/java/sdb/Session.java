package sdb;

/** An open SDB session with a TV, as TvApps.connect returns it. */
public interface Session {
}

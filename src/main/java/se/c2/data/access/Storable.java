package se.c2.data.access;

/**
 * An object that knows the statements that store it.
 */
public interface Storable {

    StatementBundle save();
}

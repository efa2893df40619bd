package app.streams;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.reactive.Observer;

/**
 * The instances of one date, kept current from the database while observed.
 */
public class DateObserver extends Observer {
    public DateObserver(LiveData<? extends List> source) {
        super(source);
    }
}

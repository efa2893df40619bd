package app.reactive;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.List;

/**
 * The rows of one table, kept current from the database while observed.
 */
public class Observer extends MediatorLiveData<List> {
    public Observer(LiveData<? extends List> source) {
        addSource(source, this::setValue);
    }
}

/*
 * Provider that builds a ScheduleRepository from a database provider and a context provider. Each
 * get call runs provideRepository, which creates a new repository every time.
 */
package app.data.dao;

import android.content.Context;

import asd.myschedule.data.local.db.AppDatabase;

import javax.inject.Provider;

public final class ScheduleRepositoryFactory implements Provider<ScheduleRepository> {
    private final Provider contextProvider;
    private final Provider databaseProvider;

    /**
     * The database provider comes first and the context provider second, in the same order as
     * create and provideRepository.
     */
    public ScheduleRepositoryFactory(Provider databaseProvider,
                                     Provider contextProvider) {
        this.databaseProvider = databaseProvider;
        this.contextProvider = contextProvider;
    }

    public static ScheduleRepositoryFactory create(Provider databaseProvider,
                                                   Provider contextProvider) {
        return new ScheduleRepositoryFactory(databaseProvider, contextProvider);
    }

    /**
     * Casts the raw providers' results to AppDatabase and Context. A provider that yields another
     * type fails here with a ClassCastException.
     */
    public static ScheduleRepository provideRepository(
            Provider databaseProvider,
            Provider contextProvider) {
        return new ScheduleRepository(
                (AppDatabase) databaseProvider.get(),
                (Context) contextProvider.get());
    }

    @Override
    public ScheduleRepository get() {
        return provideRepository(this.databaseProvider, this.contextProvider);
    }
}

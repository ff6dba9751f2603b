/*
 * Declares the persistence operations: saving entities or lists, deleting or fetching all objects
 * of a class, and fetching one by id.
 */
package com.dorneRa.db;

import java.util.List;

public interface IDbService 
{
    public <T> void Save(IDomainEntity<T> entity);
    public <T> void Save(List<T> list);

    public <T> void Delete(Class<T> tClass);

    public <T> List<T> Get(Class<T> tClass);
    public <T> List<T> GetOld(Class<T> tClass);
    public <T> T GetById(Class<T> tClass, long id);

    public void SetDbPath(String path);
}

/*
 * Empty marker type that entities implement so they can be passed to the single-entity Save.
 */
package com.dorneRa.db;

public interface IDomainEntity<T> {
}

// Stand-in for the Realm database (io.realm), which runs only on Android devices: a real
// in-memory object store that lives as long as the app's process, with just the calls this app makes.
package io.realm

import android.content.Context

class Realm private constructor() {

    private var inTransaction = false

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    /**
     * Runs the transaction; if it throws, the objects it added or deleted are put back.
     */
    fun executeTransaction(transaction: Transaction) {
        val before = tables.mapValues { ArrayList(it.value) }
        inTransaction = true
        try {
            transaction.execute(this)
        } catch (e: Throwable) {
            tables.clear()
            before.forEach { (type, objects) -> tables[type] = objects }
            throw e
        } finally {
            inTransaction = false
        }
    }

    fun <E : RealmObject> createObject(clazz: Class<E>): E {
        checkInTransaction()
        return clazz.newInstance().also { table(clazz).add(it) }
    }

    fun delete(clazz: Class<out RealmObject>) {
        checkInTransaction()
        table(clazz).clear()
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(table(clazz).map { clazz.cast(it) })

    fun close() {}

    private fun checkInTransaction() = check(inTransaction) { "Cannot modify managed objects outside of a write transaction." }

    companion object {
        private val tables = mutableMapOf<Class<*>, MutableList<RealmObject>>()
        private val defaultInstance = Realm()

        /**
         * Starts the store empty.
         */
        fun init(context: Context) {
            tables.clear()
        }

        @JvmStatic
        fun getDefaultInstance(): Realm = defaultInstance

        internal fun table(clazz: Class<*>): MutableList<RealmObject> = tables.getOrPut(clazz) { mutableListOf() }

        internal fun remove(realmObject: RealmObject) {
            defaultInstance.checkInTransaction()
            table(realmObject.javaClass).remove(realmObject)
        }
    }
}

/**
 * The objects of one class, in the order they were created.
 */
class RealmQuery<E> internal constructor(private val objects: List<E>) {
    fun findAll(): RealmResults<E> = RealmResults(objects)

    fun findFirst(): E? = objects.firstOrNull()
}

class RealmResults<E> internal constructor(private val objects: List<E>) : AbstractList<E>() {
    override val size: Int get() = objects.size

    override fun get(index: Int): E = objects[index]
}

/**
 * Base of the stored classes; an object is the live one, so a change made to it is seen by every later read.
 */
abstract class RealmObject {
    fun deleteFromRealm() {
        Realm.remove(this)
    }
}

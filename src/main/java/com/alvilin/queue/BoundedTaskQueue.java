/*
 * Implements a blocking queue over one LinkedList with separate putLock and takeLock, so producers
 * and consumers wait on separate locks and conditions. listLock is taken around each single add or
 * remove because both sides change the same list. The element count is an AtomicInteger that each
 * side reads without the other's lock. put and offer append at the tail, and take, poll and peek
 * also work at the tail, so the most recently added element comes out first, while drainTo removes
 * from the head. Whole-list operations take both locks through lockAll, and capacity is always
 * Integer.MAX_VALUE.
 */
package com.alvilin.queue;

import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class BoundedTaskQueue<E> extends AbstractQueue<E> implements
        BlockingTaskQueue<E>, Serializable {

    /**
     * 元素容纳量
     * 
     */
    private final int capacity;

    /** 当前元素数量 */
    private final AtomicInteger count = new AtomicInteger(0);

    /**
     * 链表
     */
    private LinkedList<E> items;
    /**
     * 从队列取元素时的锁
     *
     */
    private final ReentrantLock takeLock = new ReentrantLock();

    /**
     * Serialises changes to items between the put side and the take side, which hold different
     * locks. lockAll does not take it, because every list change happens under putLock or
     * takeLock, and lockAll holds both.
     */
    private final ReentrantLock listLock = new ReentrantLock();
    /** 队列不为空要发送信号的条件变量 */
    private final Condition notEmpty = takeLock.newCondition();

    /** 添加元素时的锁 */
    private final ReentrantLock putLock = new ReentrantLock();

    /** 队列未满时发送信号的条件变量 */
    private final Condition notFull = putLock.newCondition();

    /**
     * 发送队列非空信号
     */
    private void signalNotEmpty() {
        final ReentrantLock takeLock = this.takeLock;
        takeLock.lock();
        try {
            // Condition.signal requires holding the lock the condition was made from, which is why
            // takeLock is taken here.
            notEmpty.signal();
        } finally {
            takeLock.unlock();
        }
    }

    /**
     * Called only while putLock and listLock are held.
     */
    private void enqueue(E e) {
        items.addLast(e);
    }

    /**
     * 发送未满发送信号
     */
    private void signalNotFull() {
        final ReentrantLock putLock = this.putLock;
        putLock.lock();
        try {
            notFull.signal();
        } finally {
            putLock.unlock();
        }
    }

    /**
     * 
     * 移除并返回链表末尾的元素 这个方法不安全 使用的时候必须先锁定
     * 
     * @return 链表末尾的元素 链表为空时返回null
     */
    private E dequeue() {
        E entry = null;
        if (items.size() == 0) {
            return null;
        }
        // enqueue also works at the tail, so after putting a, b and c, take returns c, then b,
        // then a.
        entry = items.removeLast();
        return entry;
    }

    /**
     * 锁定所有的锁 此种锁成为全锁定 这个锁定之前先锁定put 再锁定take
     */
    private void lockAll() {
        putLock.lock();
        takeLock.lock();
    }

    /**
     * 为全锁定解锁 应该在{@link #lockAll()}之后进行本方法的调用
     */
    private void unlockAll() {
        takeLock.unlock();
        putLock.unlock();
    }

    /**
     * 清理此队列
     */
    public final void clear() {
        lockAll();
        try {
            items.clear();
            // getAndSet returns the count before clearing. Only a queue that was full can have
            // waiting putters, so only then is one woken; lockAll holds putLock, which signalling
            // notFull requires.
            if (count.getAndSet(0) == capacity)
                notFull.signal();
        } finally {
            unlockAll();
        }
    }

    /**
     * 判断此队列队否隐含指定元素 形式就是 对于一个元素 e, 当且章队列包括e(o.equals(e))的时候才会返回{@code true}
     * 
     * @param o
     *            评测的对象
     */
    public final boolean contains(Object o) {
        // offer and put reject null, so null is never stored and the answer is known without
        // locking.
        if (o == null)
            return false;
        lockAll();
        try {
            return items.contains(o);
        } finally {
            unlockAll();
        }
    }

    /**
     * 从此队列移除所有元素，并将其添加到给定集合中
     * 
     * @param c
     *            目标集合
     * @return 目标集合的大小
     */
    public final int drainTo(Collection<? super E> c) {
        lockAll();
        try {
            // Removes from the head, unlike dequeue. count is lowered by the number of drained
            // elements.
            int n = 0;
            while (items.size() > 0) {
                c.add(items.remove());
                n++;
            }
            // getAndAdd returns the count before the drain, so a putter is woken only when the
            // queue was full. The result is the target's size, so draining 3 into a collection
            // that held 2 returns 5.
            if (n > 0 && count.getAndAdd(-n) == capacity)
                notFull.signal();
            return c.size();
        } finally {
            unlockAll();
        }
    }

    /**
     * 从此队列移除元素并添加到指定的集合中 最多转移 maxElements 个元素 返回目标集合的大小
     */
    public final int drainTo(Collection<? super E> c, int maxElements) {
        lockAll();
        try {
            int n = 0;
            // With maxElements 3, at most 3 elements move, and with 0 or less none move.
            while (items.size() > 0 && n < maxElements) {
                c.add(items.remove());
                n++;
            }
            if (n > 0 && count.getAndAdd(-n) == capacity)
                notFull.signal();
            return c.size();
        } finally {
            unlockAll();
        }
    }

    /**
     * 获取一个迭代器
     */
    public final Iterator<E> iterator() {
        // Iterates over a copy taken under both locks, so concurrent puts or takes do not
        // disturb it. remove goes through the queue so count stays in step.
        lockAll();
        try {
            final Iterator<E> it = new LinkedList<E>(items).iterator();
            return new Iterator<E>() {
                private E last;

                public boolean hasNext() {
                    return it.hasNext();
                }

                public E next() {
                    last = it.next();
                    return last;
                }

                public void remove() {
                    it.remove();
                    // The queue removes the first element equal to last, which may be a different
                    // instance than the one returned.
                    BoundedTaskQueue.this.remove(last);
                }
            };
        } finally {
            unlockAll();
        }
    }

    /**
     * 添加元素 如果队列满 则立即返回false 否则返回true
     */
    public final boolean offer(E e) {
        if (e == null)
            throw new NullPointerException();
        final AtomicInteger count = this.count;
        // Unlocked fast path. count is checked again under the lock because another producer may
        // have filled the last slot in between; in that case c stays -1 and false is returned.
        if (count.get() == capacity)
            return false;
        int c = -1;
        final ReentrantLock putLock = this.putLock;
        putLock.lock();
        listLock.lock();
        try {
            if (count.get() < capacity) {
                enqueue(e);
                c = count.getAndIncrement();
                // Wakes one more waiting putter while room remains, so waiters are released one
                // after another.
                if (c + 1 < capacity)
                    notFull.signal();
            }
        } finally {
            putLock.unlock();
            listLock.unlock();
        }
        // c == 0 means the queue was empty before this element, so takers may be waiting; takeLock
        // is taken only after putLock is released.
        if (c == 0)
            signalNotEmpty();
        return c >= 0;
    }

    /**
     * 在指定的时间内添加元素 如果队列满 则超时后返回{@code false} 否则返回 true
     */
    public final boolean offer(E e, long timeout, TimeUnit unit)
            throws InterruptedException {

        if (e == null)
            throw new NullPointerException();
        // awaitNanos returns the time still left, so the loop waits out the rest of the timeout;
        // with a timeout of 0 a full queue returns false at once.
        long nanos = unit.toNanos(timeout);

        final ReentrantLock putLock = this.putLock;
        final AtomicInteger count = this.count;
        // An interrupt while waiting for the lock throws InterruptedException.
        putLock.lockInterruptibly();
        int c;
        try {
            while (count.get() == capacity) {
                if (nanos <= 0)
                    return false;
                nanos = notFull.awaitNanos(nanos);
            }
            this.listLock.lock();
            try {
                enqueue(e);
                c = count.getAndIncrement();
                if (c + 1 < capacity)
                    notFull.signal();
            } finally {
                this.listLock.unlock();
            }
        } finally {
            putLock.unlock();
        }
        if (c == 0)
            signalNotEmpty();
        return true;
    }

    /**
     * 返回下一个将被取出的元素但不移除 如果队列空则返回null
     */
    public final E peek() {
        // Unlocked check; the list size is checked again under takeLock.
        if (count.get() == 0)
            return null;
        final ReentrantLock takeLock = this.takeLock;
        takeLock.lock();
        try {
            if (items.size() == 0)
                return null;
            else {
                // The tail is what the next take or poll would remove.
                E x = items.getLast();
                return x;
            }
        } finally {
            takeLock.unlock();
        }
    }

    /**
     * 返回队列头元素 如果队列空则返回{@code null}
     */
    public final E poll() {
        final AtomicInteger count = this.count;
        if (count.get() == 0)
            return null;
        E x = null;
        int c = -1;
        final ReentrantLock takeLock = this.takeLock;
        takeLock.lock();
        listLock.lock();
        try {
            // Rechecked under the lock, since another taker may have emptied the queue after the
            // unlocked check.
            if (count.get() > 0) {
                x = dequeue();
                c = count.getAndDecrement();
                if (c > 1)
                    notEmpty.signal();
            }
        } finally {
            takeLock.unlock();
            listLock.unlock();
        }
        // c == capacity means the queue was full before this removal, so putters may be waiting.
        if (c == capacity)
            signalNotFull();
        return x;
    }

    /**
     * 在指定的时间内取出元素 超时后队列仍为空则返回null
     */
    public final E poll(long timeout, TimeUnit unit)
            throws InterruptedException {
        E x = null;
        int c = -1;
        long nanos = unit.toNanos(timeout);
        final AtomicInteger count = this.count;
        final ReentrantLock takeLock = this.takeLock;
        takeLock.lockInterruptibly();
        try {
            while (count.get() == 0) {
                // Returns null once the timeout has passed with the queue still empty; a
                // non-positive timeout on an empty queue returns null without waiting.
                if (nanos <= 0)
                    return null;
                nanos = notEmpty.awaitNanos(nanos);
            }
            this.listLock.lock();
            try {
                x = dequeue();
                c = count.getAndDecrement();
                if (c > 1)
                    notEmpty.signal();
            } finally {
                this.listLock.unlock();
            }
        } finally {
            takeLock.unlock();
        }
        if (c == capacity)
            signalNotFull();
        return x;
    }

    /**
     * 插入元素 如果队列已满则一直等待
     */
    public final void put(E e) throws InterruptedException {
        if (e == null)
            throw new NullPointerException();
        // Note: convention in all put/take/etc is to preset
        // local var
        // holding count negative to indicate failure unless set.
        int c = -1;
        final ReentrantLock putLock = this.putLock;
        final AtomicInteger count = this.count;
        putLock.lockInterruptibly();
        try {
            /*
             * Note that count is used in wait guard even though it is not protected by lock. This works because count can only
             * decrease at this point (all other puts are shut out by lock), and we (or some other waiting put) are
             * signalled if it ever changes from capacity. Similarly for all other uses of count in other wait guards.
             */
            while (count.get() == capacity) {
                // The loop tests again after every wake-up, because a signal does not guarantee
                // there is room.
                notFull.await();
            }
            this.listLock.lock();
            try {
                enqueue(e);
            } finally {
                this.listLock.unlock();
            }
            c = count.getAndIncrement();
            if (c + 1 < capacity)
                notFull.signal();
        } finally {
            putLock.unlock();
        }
        if (c == 0)
            signalNotEmpty();
    }

    /**
     * 此队列理论上在不被阻塞的情况下还能容纳的元素数量
     */
    public final int remainingCapacity() {
        // With capacity Integer.MAX_VALUE and 10 elements, this returns Integer.MAX_VALUE minus
        // 10.
        return capacity - count.get();
    }

    /**
     * 移除指定的对象
     */
    public final boolean remove(Object o) {
        if (o == null)
            return false;
        lockAll();
        try {
            // Changes the list and decrements count when an element is removed.
            boolean removed = items.remove(o);
            // getAndDecrement returns the old count; a putter is woken only if the queue was full.
            if (removed && count.getAndDecrement() == capacity)
                notFull.signal();
            return removed;
        } finally {
            unlockAll();
        }
    }

    /**
     * 返回队列的长度
     */
    public final int size() {
        // Reads the atomic counter without locking, so the value can change as soon as it is
        // returned.
        return count.get();
    }

    /**
     * 获取队列头并移除 如果队列为空 则一直阻塞
     */
    public final E take() throws InterruptedException {
        E x;
        int c = -1;
        final AtomicInteger count = this.count;
        final ReentrantLock takeLock = this.takeLock;
        takeLock.lockInterruptibly();
        try {
            while (count.get() == 0) {
                notEmpty.await();
            }
            this.listLock.lock();
            try {
                x = dequeue();
                c = count.getAndDecrement();
            } finally {
                this.listLock.unlock();
            }
            // If elements remained after this one, another waiting taker is woken.
            if (c > 1)
                notEmpty.signal();
        } finally {
            takeLock.unlock();
        }
        if (c == capacity)
            signalNotFull();
        return x;
    }

    /**
     * 返回队列的所有元素
     */
    public final Object[] toArray() {
        lockAll();
        try {
            return items.toArray();
        } finally {
            unlockAll();
        }
    }

    /**
     * 将队列的所有元素放入指定类型的数组
     */
    public final <T> T[] toArray(T[] a) {
        lockAll();
        try {
            return items.toArray(a);
        } finally {
            unlockAll();
        }
    }

    /**
     * 返回队列的字符串表示法
     */
    public final String toString() {
        lockAll();
        try {
            return items.toString();
        } finally {
            unlockAll();
        }
    }

    public BoundedTaskQueue() {
        this((byte) 0);
    }

    // 参数不被使用 容量总是 Integer.MAX_VALUE
    public BoundedTaskQueue(byte capacity) {
        this.capacity = Integer.MAX_VALUE;
        items = new LinkedList<E>();
    }

}

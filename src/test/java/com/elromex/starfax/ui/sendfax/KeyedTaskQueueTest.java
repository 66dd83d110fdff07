package com.elromex.starfax.ui.sendfax;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The queue that processes the send screen's pages one after another.
 */
public class KeyedTaskQueueTest {

    @Test
    public void afterAClearTheNextPagesStillRunOneAtATime() throws Exception {
        AtomicBoolean release = new AtomicBoolean();
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        List<String> completed = new CopyOnWriteArrayList<>();
        // A cached pool gives every task its own thread. If the queue did not order the pages,
        // they would overlap and most would go above 1.
        KeyedTaskQueue<String, Provider<String>> queue = new KeyedTaskQueue<String, Provider<String>>(Executors.newCachedThreadPool()) {
            @Override
            protected void onStart(Provider<String> page) {
                // The first page works until the test lets it end; the others take a while.
                if (page.get().equals("first")) {
                    while (!release.get()) {
                        Thread.onSpinWait();
                    }
                    return;
                }
                // Keeps the highest number of pages seen running at the same time.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                // 300 ms of busy work per page is long enough for any overlap to show in most.
                long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(300);
                while (System.nanoTime() < end) {
                    Thread.onSpinWait();
                }
                running.decrementAndGet();
            }

            @Override
            protected void onComplete(String key, Provider<String> page) {
                completed.add(key);
            }

            @Override
            protected void onFailure(String key, Provider<String> page, Exception e) {
            }

            @Override
            protected void onQueueDrained() {
            }
        };
        queue.enqueue(() -> "first");
        // Waits until the queue reports empty, so the clear below finds "first" running rather
        // than still waiting.
        while (!queue.isEmpty()) {
            Thread.sleep(5);
        }

        // The screen closes while the first page is processed, then new pages come; the first
        // page's work may end beside them, but they run one at a time.
        queue.clear();
        // "first" is still spinning here because release is only set afterwards. If
        // awaitCompletion waited for cleared work, the test would hang at this line.
        queue.awaitCompletion();
        queue.enqueue(() -> "second");
        queue.enqueue(() -> "third");
        release.set(true);
        // Waits up to 200 × 10 ms = 2 s for "third" to finish.
        for (int i = 0; i < 200 && !completed.contains("third"); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, most.get());
    }
}

package com.zennotec.ebcp.exchange.example;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zennotec.drsp.resource.dataengine.data.DataSet;
import com.zennotec.ebcp.exchange.IDataExchange;
import com.zennotec.ebcp.exchange.support.ExchangeConst;

/**
 * Plays a module that calls the exchange: loads a node's Spring context (settings from artery.properties and -D),
 * sends one data set, prints it once the send task is done and ends. The node's receiver switches stay off here.
 *
 * <pre>SendExample &lt;entity&gt; &lt;member&gt; &lt;value&gt; &lt;dataId&gt; &lt;destination node&gt; &lt;needResponse true|false&gt; [file]</pre>
 * A file given last goes along as the stream member {@code <entity>.file}.
 */
public class SendExample {

    public static void main(String[] args) throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
        try {
            DataSet dataSet = new DataSet();
            dataSet.addDataSetValue(args[0], args[1], args[2]);
            // A seventh argument (index 6) is the file to send.
            if (args.length > 6) {
                dataSet.addDataSetValue(args[0], "file", new FileInputStream(args[6]));
            }
            Map<Object, Object> params = new HashMap<Object, Object>();
            // Boolean.valueOf gives true only for "true" in any case; any other text means no
            // response is wanted.
            params.put(ExchangeConst.ExchageOuterKey.NEED_RESPONSE.key(), Boolean.valueOf(args[5]));
            IDataExchange exchange = (IDataExchange) context.getBean("ebcpDataExchange");
            // args[3] is the dataId and args[4] the destination node, as in the usage above.
            exchange.exchangeData(dataSet, args[3], args[4], params);
            // the send runs on the exchange's own pool: wait until it has run every task given to it (the send,
            // and the transfer logs that the send hands on)
            Field field = exchange.getClass().getDeclaredField("executorPool");
            // The pool is a private field read by its name; if the field is renamed,
            // getDeclaredField throws NoSuchFieldException.
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(exchange);
            // Tasks that a running send submits raise the task count, so the loop keeps waiting
            // for them too. The JDK gives both counts only as approximations, so the check is
            // repeated every 200 ms.
            while (pool.getCompletedTaskCount() < pool.getTaskCount()) {
                Thread.sleep(200);
            }
            // its idle threads would keep the program alive for a minute
            pool.shutdown();
            System.out.println("data set after the exchange: " + dataSet);
        } finally {
            context.close();
        }
    }
}

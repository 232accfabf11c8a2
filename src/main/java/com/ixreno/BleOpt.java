/*
 * Runs a command/response link to a BLE device. Write queues outgoing frames, and a daemon writer
 * thread sends them one at a time. Each frame waits for a reply and is resent up to twice before
 * the device is reported offline. Replies arrive through a notify subscription; RecData
 * reassembles them in a shared 2048-byte buffer, checks the checksum, and posts each frame to
 * mHandler, which parses it by function id and passes it to the DeviceCallback listeners. The
 * writer thread and the receive callback share static state (_resucc, received_count, buffer,
 * enableWrite, done), so a finished reply is what lets the writer move on. Initl must run after a
 * connection is made; ShutDown stops the loop and disconnects.
 */
package com.ixreno;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.cyvotra.comm.AmAnalFun;
import com.cyvotra.comm.CFunIndex;
import com.cyvotra.comm.CsysMess;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class BleOpt implements Observer
{
	/**
	 * Every piece of link state is static, so all BleOpt instances share one device, one queue and
	 * one set of listeners.
	 */
	private static BleDevice _bleDevice = null;
	private static BluetoothGatt _gatt = null;
	private static boolean enableWrite;// 是否允许写数据
	private static boolean done;// 停止线程标志
	/**
	 * Reassigned by SendCmd for each command before it waits for the reply.
	 */
	private static int timeout = 1000;// 接收超时(毫秒)
	private Thread writerThread;
	private static List<DeviceCallback> mCallbackListeners;
	private static List<DeviceOffLineListener> mOffLineListeners;// 定义设备掉线事件集合
	/**
	 * Fair, bounded to 10000 pending frames; the writer thread takes frames from it in order.
	 */
	public static BlockingQueue<byte[]> queue;
	/**
	 * Count of valid bytes at the start of buffer; zero means RecData is still looking for a frame
	 * start.
	 */
	private static int received_count = 0;// 接收到的数据有效长度
	private static byte[] buffer = new byte[2048];
	private final long SLEEP_WRITE_TIME = 2;// 写数据线程睡眠间隔
	/**
	 * Cleared by SendCmd before each send and set by RecData when a frame passes its checksum; the
	 * writer's wait loops poll it.
	 */
	private static boolean _resucc = false;// 判断数据接收是否正常

	/**
	 * Replaces the shared static lists and queue, so any listeners and pending frames from an
	 * earlier instance are dropped.
	 */
	public BleOpt()
	{
		mCallbackListeners = new ArrayList<DeviceCallback>();
		mOffLineListeners = new ArrayList<DeviceOffLineListener>();// 定义设备掉线事件集合
		queue = new ArrayBlockingQueue<byte[]>(10000, true);
	}
	private Context _context;

	/**
	 * Same as the no-argument constructor, but also keeps the context that the handler's toasts
	 * need.
	 */
	public BleOpt(Context context)
	{
		_context = context;
		mCallbackListeners = new ArrayList<DeviceCallback>();
		mOffLineListeners = new ArrayList<DeviceOffLineListener>();// 定义设备掉线事件集合
		queue = new ArrayBlockingQueue<byte[]>(10000, true);
	}

	/**
	 * The device and gatt must be stored before StartNotify, which subscribes with _bleDevice. The
	 * writer thread then starts with writing enabled.
	 */
	public void Initl(BleDevice bleDevice, BluetoothGatt gatt)
	{
		_bleDevice = bleDevice;
		_gatt = gatt;
		setEnableWrite(true);
		StartNotify(gatt);
		StartWriterThread();
	}

	/**
	 * 添加回调接口 DeviceCallback
	 * 
	 * @param listener
	 */
	public void addDeviceCallbackListener(DeviceCallback listener)
	{
		if (listener == null)
		{
			return;
		}
		// Duplicates are ignored, so each listener is called at most once per received frame.
		if (mCallbackListeners.contains(listener))
		{
			return;
		}
		synchronized (mCallbackListeners)
		{
			mCallbackListeners.add(listener);
		}
	}

	/**
	 * 移除回调接口 DeviceCallback
	 * 
	 * @param listener
	 */
	public void removeDeviceCallbackListener(DeviceCallback listener)
	{
		if (listener == null)
		{
			return;
		}

		synchronized (mCallbackListeners)
		{
			mCallbackListeners.remove(listener);
		}
	}

	/**
	 * Drops both data listeners and offline listeners in one call.
	 */
	public void removeAllDeviceCallbackListener()
	{
		// 移除设备代理回调
		synchronized (mCallbackListeners)
		{
			mCallbackListeners.clear();
		}
		// 移除掉线代理回调
		synchronized (mOffLineListeners)
		{
			mOffLineListeners.clear();
		}
	}

	public void addDeviceOffLineListener(DeviceOffLineListener listener)
	{
		if (listener == null)
		{
			return;
		}
		// As with data listeners, a listener that is already registered is not added a second
		// time.
		if (mOffLineListeners.contains(listener))
		{
			return;
		}
		synchronized (mOffLineListeners)
		{
			mOffLineListeners.add(listener);
		}
	}

	/**
	 * 移除回调接口 DeviceOffLineListener
	 * 
	 * @param listener
	 */
	public void removeDeviceOffLineListener(DeviceOffLineListener listener)
	{
		if (listener == null)
		{
			return;
		}
		synchronized (mOffLineListeners)
		{
			mOffLineListeners.remove(listener);
		}
	}

	// 向硬件写数据
	public void Write(byte[] data)
	{
		try
		{
			// put blocks while 10000 frames are pending; if interrupted, the frame is not queued.
			queue.put(data);
		} catch (InterruptedException ie)
		{
			ie.printStackTrace();
			return;
		}
		// Wakes any thread blocked in nextPacket waiting on the queue monitor.
		synchronized (queue)
		{
			queue.notifyAll();
		}
	}

	/** 设置是否允许向硬件写数据 */
	public void setEnableWrite(boolean enableWriteCmd)
	{
		enableWrite = enableWriteCmd;
		LogUtils.d("BleOpt", "set write enable:" + enableWrite);
	}

	public void StartWriterThread()
	{
		enableWrite = true;
		done = false;
		// SendCmd keeps looping only while writerThread is the thread running it, so a later call
		// (for example from Initl after a reconnect) makes the previous writer exit on its next
		// pass.
		writerThread = new Thread()
		{
			public void run()
			{
				SendCmd(this);
			}
		};
		writerThread.setName("SendCmd Thread");
		writerThread.setDaemon(true);
		writerThread.start();
	}

	/** 断开与硬件的连接，停止读写线程 */
	public void ShutDown()
	{
		// Setting done also ends any wait loop in SendCmd; pending frames are discarded before the
		// notification is stopped and the link is closed.
		enableWrite = false;
		done = true;
		ClearDataList();
		if (_bleDevice != null)
		{
			CsysMess.Ble.stopNotify(_bleDevice, BUUID.UUID_SERVICE_READ, BUUID.UUID_CHAR_READ);
			CsysMess.Ble.disconnect(_bleDevice);
			Log.i("BleOpt", "。。。。。关闭BleDevice。。。。");
		}
	}

	/** 清空命令列表 */
	public void ClearDataList()
	{
		if (queue == null)
		{
			return;
		}
		synchronized (queue)
		{
			queue.clear();
			queue.notifyAll();
		}
	}

	private byte[] nextPacket()
	{
		byte[] cmd = null;
		// Waits on the queue monitor until Write or ClearDataList calls notifyAll. It returns null
		// once done is set or writing is disabled, and otherwise returns the next frame.
		while (!done && enableWrite && (cmd = queue.poll()) == null)
		{
			try
			{
				synchronized (queue)
				{
					queue.wait();
				}
			} catch (InterruptedException ie)
			{
				Log.d("BleOpt", "cmd err:" + ie.getMessage());
			}
		}
		return cmd;
	}

	private void connect(BleDevice bleDevice)
	{
		// Reconnects through the shared CsysMess.Ble. On success, Initl resubscribes and starts a
		// fresh writer thread.
		CsysMess.Ble.connect(bleDevice, new BleGattCallback()
		{
			@Override
			public void onStartConnect()
			{
				Log.i("BleOpt", "。。。。。开始重连。。。。");
			}

			@Override
			public void onConnectFail(BleDevice bleDevice, BleException exception)
			{
				Log.i("BleOpt", "。。。。。重连失败。。。。");
			}

			@Override
			public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) throws Exception
			{
				Log.i("BleOpt", "。。。。。重连成功。。。。");
				Initl(bleDevice, gatt);
			}

			@Override
			public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt,
					int status)
			{
				Log.i("BleOpt", "。。。。。蓝牙已断开。。。。");
				// Only a disconnect the app did not request is reported to the ObserverManager
				// observers.
				if (!isActiveDisConnected)
				{
					ObserverManager.getInstance().notifyObserver(bleDevice);
				}
			}
		});
	}

	// 发送数据
	private void SendCmd(Thread thisThread)
	{
		while (!done && writerThread == thisThread)
		{
			// Polls instead of blocking, so the loop rechecks done and thread identity every 2 ms
			// when idle.
			byte[] output = queue.poll();
			if (output != null)
			{
				Log.i("BleOpt", "ouput:" + byteArray2HexStr(output));

				// Stays false until RecData accepts a reply or SetOnlineState runs.
				enableWrite = false;
				List<Short> FunIndexList = new ArrayList<Short>();
				// Without a BLE manager or device, the dequeued frame is skipped rather than sent.
				if (CsysMess.Ble == null || _bleDevice == null)
				{
					SleepTheard();
					continue;
				}

				// The function id is taken from frame bytes 4 and 5, passed through
				// DataOpt.dataValueRollback, then read as a big-endian short. AnalRecData uses the
				// same method on replies.
				ByteBuffer bbuf = ByteBuffer.allocate(2);
				byte[] barr = new byte[] { output[4], output[5] };
				byte[] barr1 = DataOpt.dataValueRollback(barr);
				bbuf.put(barr1);
				bbuf.position(0);
				short fuId = bbuf.getShort();
				// Picks how long to wait for a reply: 3000 ms for preset load and the
				// multi-channel commands listed, 2000 ms otherwise.
				switch (fuId)
				{
				case CFunIndex.FUN_LINK_STATUS_GET:
					timeout = 2000;
					break;
				case CFunIndex.FUN_DEV_INFO_GET:// 信息
					timeout = 2000;
					break;
				case CFunIndex.FUN_PRESET_INFO_GET:// 通用基础信息
					timeout = 2000;
					FunIndexList.add(fuId);
					break;
				case CFunIndex.FUN_PRESET_LOAD:
					timeout = 3000;
					FunIndexList.add(fuId);
					break;
				case CFunIndex.FUN_PRESET_WR:
					timeout = 2000;
					FunIndexList.add(fuId);
					break;
				case CFunIndex.FUN_AM_GAIN_MULTI_GET:// 通道增益
				case CFunIndex.FUN_AM_GAIN_MULTI_SET:
				case CFunIndex.FUN_AM_DELAY_MULTI_GET:// 通道延时
				case CFunIndex.FUN_AM_DELAY_MULTI_SET:
				case CFunIndex.FUN_AM_EQ_MULTI_GET:// EQ
				case CFunIndex.FUN_AM_EQ_MULTI_SET:
				case CFunIndex.FUN_AM_EQ_BYPASS_SET:
				case CFunIndex.FUN_AM_HPF_MULTI_GET:// 高通滤波
				case CFunIndex.FUN_AM_HPF_MULTI_SET:
				case CFunIndex.FUN_AM_LPF_MULTI_GET:// 低通滤波
				case CFunIndex.FUN_AM_LPF_MULTI_SET:
				case CFunIndex.FUN_AM_OUTMODE_MULTI_GET:// 输出模式
				case CFunIndex.FUN_AM_OUTMODE_MULTI_SET:
				case CFunIndex.FUN_AM_BOOSTER_MULTI_GET:// 功放反馈
				case CFunIndex.FUN_AM_BOOSTER_MULTI_SET:
					timeout = 3000;
					FunIndexList.add(fuId);
					break;
				case CFunIndex.FUN_AM_MIXERS_MULTI_GET:// 混音器
					timeout = 2000;
					FunIndexList.add(fuId);
					break;
				case CFunIndex.FUN_AM_MIXERS_MULTI_SET:
				case CFunIndex.FUN_AM_LIMITER_MULTI_GET:// 输出限幅器
				case CFunIndex.FUN_AM_LIMITER_MULTI_SET:
					timeout = 3000;
					FunIndexList.add(fuId);
					break;
				default:
					timeout = 2000;
					break;
				}

				// Reset before sending so a reply to this frame is reassembled from an empty
				// buffer.
				_resucc = false;// 默认数据未接收成功
				received_count = 0;// 接收到的数据长度
				buffer = new byte[2048];// 初始化接收数据的缓冲区
				Send(output);
				Long millis1 = System.currentTimeMillis();
				// Waits in 2 ms steps until the reply is accepted, the timeout passes, or shutdown
				// begins.
				while ((millis1 + timeout) > System.currentTimeMillis() && !_resucc && !done)
				{
					try
					{
						Thread.sleep(2);
					} catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
				}
				// 第1次重发
				if (!_resucc && !done)
				{
					// 打印接收超时时间
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
					Log.i("BleOpt", sdf.format(new Date()) + "  接收超时，将第1次重发数据");

					// A resend resets only the reassembly state; _resucc is still false, so any
					// valid frame arriving now counts as the reply.
					received_count = 0;// 接收到的数据长度
					buffer = new byte[2048];// 初始化接收数据的缓冲区
					Send(output);
					Long millis2 = System.currentTimeMillis();
					while ((millis2 + timeout) > System.currentTimeMillis() && !_resucc && !done)
					{
						try
						{
							Thread.sleep(2);
						} catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
					}
				}
				// 第2次重发
				if (!_resucc && !done)
				{
					// 打印接收超时时间
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
					Log.i("BleOpt", sdf.format(new Date()) + "  接收超时，将第2次重发数据");

					received_count = 0;// 接收到的数据长度
					buffer = new byte[2048];// 初始化接收数据的缓冲区
					Send(output);
					Long millis2 = System.currentTimeMillis();
					while ((millis2 + timeout) > System.currentTimeMillis() && !_resucc && !done)
					{
						try
						{
							Thread.sleep(2);
						} catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
					}
				}

				// 3次都未接收到数据，则判定为断线
				if (!_resucc && fuId != CFunIndex.FUN_DEV_INFO_GET && !done)
				{
					// 打印断线信息
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
					Log.i("BleOpt", sdf.format(new Date()) + "  HEHEHEHE,断线了。。。。断线了。。。。");

					// Reached after three unanswered sends, for example about 9 s with a 3000 ms
					// timeout. A device-info request that gets no reply never triggers this.
					CsysMess.Dm.Online = false;// 标记设备离线
					SetOnlineState(0L, output);
				}

			} else
			{
				try
				{
					// Idle pause when the queue is empty.
					Thread.sleep(2);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}

	private void StartNotify(BluetoothGatt gatt)
	{
		// Subscribes to the read characteristic. Every notification chunk goes to RecData on the
		// callback's thread.
		CsysMess.Ble.notify(_bleDevice, BUUID.UUID_SERVICE_READ, BUUID.UUID_CHAR_READ, new BleNotifyCallback()
		{
			@Override
			public void onNotifySuccess()
			{
				Log.i("BleOpt", "开始数据接收监听成功。。。。");
			}

			@Override
			public void onNotifyFailure(BleException exception)
			{
				Log.i("BleOpt", "开始数据接收监听异常：" + exception.toString());
			}

			@Override
			public void onCharacteristicChanged(byte[] data)
			{
				String s = HexUtil.formatHexString(data);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
				Log.i("BleOpt", sdf.format(new Date()) + "收到长度为" + data.length + "的数据：" + s);
				RecData(data);
			}
		});
	}

	// 接收数据(并处理)
	public void RecData(byte[] data)
	{
		try
		{
			int leng = data.length;
			// 数据超范围则丢弃
			if ((received_count + data.length) > buffer.length)
			{
				buffer = new byte[2048];
				received_count = 0;// 接收到的数据长度
				Log.i("BleOpt", "*******数据超出范围********" + byteArray2HexStr(data));
				return;
			}

			// 遍历到正确的帧头(应避免缓存出现上一帧的冗余数据)
			if (received_count == 0)
			{
				// At a frame start, bytes before the first 0x55 are dropped; a chunk with no 0x55
				// is ignored entirely.
				int index = -1;
				for (int i = 0; i < data.length; i++)
				{
					if (data[i] == 0x55)
					{
						index = i;
						break;
					}
				}
				if (index < 0)
					return;
				else
				{
					System.arraycopy(data, index, buffer, received_count, leng - index);
					received_count += (leng - index);
				}
			} else
			{
				System.arraycopy(data, 0, buffer, received_count, data.length);
				received_count += data.length;
			}

			// The 8-byte header holds the payload length, so nothing can be judged until it is
			// complete.
			if (received_count < 8)
				return;// 不能解析标头

			// 判断帧头
			byte head = buffer[0];
			// Throws away the buffer if its first byte is not the 0x55 frame start.
			if (head != 0x55)
			{
				Log.i("BleOpt", "*******帧头不正确********" + byteArray2HexStr(buffer));
				buffer = new byte[2048];
				received_count = 0;// 接收到的数据长度
				return;
			}
			// The payload length is stored little-endian at offsets 6 and 7. The full frame is 8
			// header bytes, the payload, and a 2-byte checksum; for example, bytes 04 00 give len
			// 4 and alllen 14.
			byte[] blen = new byte[2];
			blen[0] = buffer[7];
			blen[1] = buffer[6];
			ByteBuffer bbuf = ByteBuffer.allocate(2);
			bbuf.put(blen);
			bbuf.position(0);
			short len = bbuf.getShort();
			short alllen = (short) (len + 10);
			// An incomplete frame is kept, and later chunks are appended until alllen bytes are
			// present.
			if (alllen > received_count)
			{
				Log.i("BleOpt", "接收数据长度不够");
				return;// 接收的数据长度不够
			} else if (alllen <= 0)
			{
				Log.i("BleOpt", "alllen数据长度异常");
				return;// 数据长度异常
			}

			// Only the first alllen bytes form the frame; any bytes after it are lost when the
			// buffer is reset.
			byte[] ObjectiveData = new byte[alllen];
			System.arraycopy(buffer, 0, ObjectiveData, 0, alllen);
			Log.i("BleOpt", "*******分析后的数据*******：" + byteArray2HexStr(ObjectiveData));

			boolean succ = VerifyCheckSum(ObjectiveData, len);
			if (succ)
			{
				// Accepting the frame resets reassembly, hands the frame to the main-thread
				// handler, and sets _resucc to release the waiting writer thread.
				buffer = new byte[2048];

				Message msg = new Message();
				msg.what = 0x01;
				Bundle bundle = new Bundle();
				bundle.putByteArray("data", ObjectiveData);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				received_count = 0;
				// 数据接收正常
				_resucc = true;
				enableWrite = true;

			} else
			{
				// On a checksum failure the partial data is dropped and _resucc stays false, so
				// the writer keeps waiting or resends.
				buffer = new byte[2048];
				received_count = 0;
				Log.i("BleOpt", "数据校验失败！");
			}

		} catch (Exception ex)
		{
			// Any exception while parsing a chunk is only logged, and the buffer state is left as
			// it was.
			Log.i("BleOpt", ex.getMessage());
		}

	}

	@Override
	public void disConnected(BleDevice bleDevice)
	{
	}

	/**
	 * Reads two bytes little-endian: {0x34, 0x12} gives 0x1234.
	 */
	public static short byteToShort(byte[] b)
	{
		short s0 = (short) (b[0] & 0xff);
		short s1 = (short) (b[1] & 0xff);
		s1 <<= 8;
		short s = (short) (s0 | s1);
		return s;
	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the Looper of the
	 * thread that constructed this BleOpt.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0x01:
				// 接收到数据
				byte[] data = msg.getData().getByteArray("data");
				// The frame is parsed first, then the listener array is copied under the lock, so
				// listeners can add or remove themselves during the callback.
				AnalRecData(data);
				/**循环监听一级回调上所有的监听器**/
				DeviceCallback[] listeners;
				synchronized (mCallbackListeners)
				{
					listeners = new DeviceCallback[mCallbackListeners.size()];
					mCallbackListeners.toArray(listeners);
				}
				for (int i = 0; i < listeners.length; i++)
				{
					listeners[i].onDeviceCallback(0L, 0, data);
				}
				break;
			case 2:// 第1次重发
				// Cases 2 and 3 show toasts through _context, which is only set by the Context
				// constructor.
				Toast.makeText(_context, "接收超时，将第1次重发数据", Toast.LENGTH_LONG).show();
				break;
			case 3:// 第2次重发
				Toast.makeText(_context, "接收超时，将第2次重发数据", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 校验和：数据区字节累加后取补码，与帧尾两字节比较
	private boolean VerifyCheckSum(byte[] buf, short len)
	{
		// Sums the len payload bytes starting at offset 8 as unsigned values into a short, then
		// negates it in two's complement.
		byte[] temp = new byte[len];
		System.arraycopy(buf, 8, temp, 0, len);
		short PL_CRC = 0;
		for (int i = 0; i < len; i++)
		{
			PL_CRC += (temp[i] & 0xff);
		}
		PL_CRC = (short) (~PL_CRC + 1);

		// The stored checksum is the last two bytes read little-endian. For a payload of 01 02 the
		// sum is 3, its negation is 0xFFFD, and the frame must end with FD FF.
		byte[] checkarr = new byte[] { buf[buf.length - 1], buf[buf.length - 2] };
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.put(checkarr);
		bbuf.position(0);
		short checksum = bbuf.getShort();

		return (PL_CRC == checksum);
	}

	private void SetOnlineState(Long proId, byte[] writedata)
	{
		// Pending frames are cleared and writing is re-enabled before the offline listeners get
		// the unanswered frame, so the writer can go on with later commands.
		ClearDataList();
		DeviceOffLineListener[] listeners;
		synchronized (mOffLineListeners)
		{
			listeners = new DeviceOffLineListener[mOffLineListeners.size()];
			mOffLineListeners.toArray(listeners);
		}
		enableWrite = true;
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].onDeviceOffLine(0L, writedata);
		}
	}

	/**
	 * 发送数据
	 * @param sendData
	 */
	public void Send(byte[] sendData)
	{
		// Writes to the write characteristic without waiting for the result. Both callbacks only
		// log, and whether a command succeeded is decided by a reply reaching RecData.
		CsysMess.Ble.write(_bleDevice, BUUID.UUID_SERVICE_WRITE, BUUID.UUID_CHAR_WRITE, sendData, new BleWriteCallback()
		{
			@Override
			public void onWriteSuccess(int current, int total, byte[] justWrite)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
				Log.i("BleOpt", (sdf.format(new Date()) + " 发送数据:" + byteArray2HexStr(justWrite) + "成功"));
			}

			@Override
			public void onWriteFailure(BleException exception)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
				Log.i("BleOpt", sdf.format(new Date()) + "  发送失败，原因：" + exception.toString());
			}
		});
	}

	private void SleepTheard()
	{
		try
		{
			// Pause of SLEEP_WRITE_TIME (2 ms) used when SendCmd skips a frame.
			Thread.sleep(SLEEP_WRITE_TIME);
		} catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * byte[] 转换成 十六进制字符串
	 * @param bs
	 * @return
	 */
	public static String byteArray2HexStr(byte[] bs)
	{
		// Null or empty input gives null. Otherwise each byte becomes two lowercase hex digits and
		// a space, so {0x0A, 0xFF} gives "0a ff ".
		StringBuilder stringBuilder = new StringBuilder("");
		if (bs == null || bs.length <= 0)
		{
			return null;
		}
		for (int i = 0; i < bs.length; i++)
		{
			int v = bs[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2)
			{
				stringBuilder.append(0);
			}
			stringBuilder.append(hv + " ");
		}
		return stringBuilder.toString();
	}

	/**
	 * 通知解析数据
	 * @param recdata 待解析数据
	 */
	private void AnalRecData(byte[] recdata)
	{
		// Decodes the function id the same way SendCmd does, then passes the frame to the
		// AmAnalFun parser for that id; ids not listed are ignored.
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		byte[] barr = new byte[] { recdata[4], recdata[5] };
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		short comId = bbuf.getShort();
		switch (comId)
		{
		case CFunIndex.FUN_DEV_INFO_GET:// 信息
			AmAnalFun.AnalInfo(recdata);
			break;
		case CFunIndex.FUN_PASSWORD_GET:// 密码
			AmAnalFun.AnalPw(recdata);
			break;
		case CFunIndex.FUN_PRESET_INFO_GET:// 通用基础信息
			AmAnalFun.AnalPstInfo(recdata);
			break;
		case CFunIndex.FUN_PRESET_NAME_GET:
			AmAnalFun.AnalPstName(recdata);
			break;
		case CFunIndex.FUN_PRESET_NAME_MULTI_GET:
			AmAnalFun.AnalPstNames(recdata);
			break;
		case CFunIndex.FUN_AM_GAIN_GET:// 通道增益
			AmAnalFun.AnalChGain(recdata);
			break;
		case CFunIndex.FUN_AM_GAIN_MULTI_GET:
			AmAnalFun.AnalChGains(recdata);
			break;
		case CFunIndex.FUN_AM_DELAY_GET:// 通道延时
			AmAnalFun.AnalChDelay(recdata);
			break;
		case CFunIndex.FUN_AM_DELAY_MULTI_GET:
			AmAnalFun.AnalChDelays(recdata);
			break;
		case CFunIndex.FUN_AM_DELAY_MODE_GET:// 通道延时模式
			AmAnalFun.AnalChDelayMode(recdata);
			break;
		case CFunIndex.FUN_AM_EQ_GET:// EQ
			AmAnalFun.AnalEq(recdata);
			break;
		case CFunIndex.FUN_AM_EQ_MULTI_GET:
			AmAnalFun.AnalEqs(recdata);
			break;
		case CFunIndex.FUN_AM_EQ_IN_GET:
			AmAnalFun.AnalInEq(recdata);
			break;
		case CFunIndex.FUN_AM_EQ_IN_MULTI_GET:
			AmAnalFun.AnalInEqs(recdata);
			break;
		case CFunIndex.FUN_AM_HPF_GET:// 高通滤波
			AmAnalFun.AnalChHp(recdata);
			break;
		case CFunIndex.FUN_AM_HPF_MULTI_GET:
			AmAnalFun.AnalChHps(recdata);
			break;
		case CFunIndex.FUN_AM_LPF_GET:// 低通滤波
			AmAnalFun.AnalChLp(recdata);
			break;
		case CFunIndex.FUN_AM_LPF_MULTI_GET:
			AmAnalFun.AnalChLps(recdata);
			break;
		case CFunIndex.FUN_AM_OUTMODE_GET:// 输出模式
			AmAnalFun.AnalOutMode(recdata);
			break;
		case CFunIndex.FUN_AM_OUTMODE_MULTI_GET:
			AmAnalFun.AnalOutModes(recdata);
			break;
		case CFunIndex.FUN_AM_BOOSTER_GET:// 功放反馈
			AmAnalFun.AnalBooster(recdata);
			break;
		case CFunIndex.FUN_AM_BOOSTER_MULTI_GET:
			AmAnalFun.AnalBoosters(recdata);
			break;
		case CFunIndex.FUN_AM_MASTERVOL_GET:// 总增益
			AmAnalFun.AnalMainGain(recdata);
			break;
		case CFunIndex.FUN_AM_REMOUT_GET:// 远程延时
			AmAnalFun.AnalRemDelay(recdata);
			break;
		case CFunIndex.FUN_AM_NG_GET:// 噪音门
			AmAnalFun.AnalNoiseGate(recdata);
			break;
		case CFunIndex.FUN_AM_INSRC_GET:// 输入信号源
			AmAnalFun.AnalInSrc(recdata);
			break;
		case CFunIndex.FUN_AM_MIXERS_GET:// 混音器
			AmAnalFun.AnalMix(recdata);
			break;
		case CFunIndex.FUN_AM_MIXERS_MULTI_GET:
			AmAnalFun.AnalMixs(recdata);
			break;
		case CFunIndex.FUN_AM_MAIN_SRC_ATTEN_GET:// 信号源衰减
			AmAnalFun.AnalSrcAtten(recdata);
			break;
		case CFunIndex.FUN_AM_LIMITER_GET:
			AmAnalFun.AnalLimit(recdata);
			break;
		case CFunIndex.FUN_AM_LIMITER_MULTI_GET:
			AmAnalFun.AnalLimits(recdata);
			break;
		case CFunIndex.FUN_AM_LIMITER_STATUS_GET:
			AmAnalFun.AnalLimitSta(recdata);
			break;
		case CFunIndex.FUN_AM_VOLTAGE_GET:
			AmAnalFun.AnalVol(recdata);
			break;
		default:
			break;
		}
	}

}

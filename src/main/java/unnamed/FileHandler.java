package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Класс для работы с файлами
 *
 */
public final class FileHandler implements FileAccess {
	/**
	 * One connection per handler. Each operation reopens it, and a failed open leaves it null.
	 */
	private FileConnection connection;
	private String path;

	public FileHandler(String path) {
		this.path = path;
	}

	/**
	 * Переименовывает указатель
	 *
	 * @param new_path Новое значение указателя
	 */
	public final void setPath(String new_path) {
		path = new_path;
	}
	
	/**
	 * Возвращает массив имён корневых каталогов (дисков) устройства
	 *
	 * @return Массив имён дисков или null при неудаче
	 */
	public final String[] listRoots() {
		// Returns null if the root listing is unavailable or throws.
		String[] list = null;
		try {
			Enumeration enu = FileSystemRegistry.listRoots();
			if(enu!=null) {
				Vector items = new Vector();
				while(enu.hasMoreElements()) {
					items.addElement(enu.nextElement());
				}
				list = new String[items.size()];
				for(int i = 0; i < items.size(); i++) {
					list[i] = (String)items.elementAt(i);
				}
			}
		} catch(Exception e) { }

		return list;
	}
	
	/**
	 * Открывает соединение
	 */
	private void openConnection(int mode) {
		try {
			// An earlier connection is closed before reopening, so a stream left open from it
			// stops working.
			if(connection != null) {
				connection.close();
			}
			// The stored path is relative to the file URL root and has no leading slashes.
			connection = (FileConnection)Connector.open("file:///"+path, mode);
		} catch(Exception e) {
			connection = null;
		}
	}

	/**
	 * Открывает соединение для чтения
	 */
	private void openForRead() {
		openConnection(Connector.READ);
	}

	/**
	 * Закрывает соединение
	 */
	private void closeConnection() {
		try {
			connection.close();
			connection = null;
		} catch(Exception e) {}
	}
	
	/**
	 * Возвращает содержимое текущего каталога, включая скрытые элементы
	 *
	 * @return Массив имён элементов каталога или null при неудаче
	 */
	public final String[] list() {
		String[] list = null;
		openForRead();
		if(connection!=null) {
			try {
				// Passing true includes hidden entries.
				Enumeration enu = connection.list("*",true);
				if(enu!=null) {
					Vector items = new Vector();
					while(enu.hasMoreElements()) {
						items.addElement(enu.nextElement());
					}
					closeConnection();
					list = new String[items.size()];
					for(int i = 0; i < items.size(); i++) {
						list[i] = (String)items.elementAt(i);
					}
				}
			} catch(Exception e) {}
			closeConnection();
		}
		return list;
	}
	
	/**
	 * Читает файл целиком
	 *
	 * @return Массив байт длиной с файл или null при неудаче
	 */
	public final byte[] readAllBytes() {
		byte[] buffer;
		DataInputStream dis = null;
		try {
			openForRead();
			// The cast limits this to files under 2 GB. A file that ends before its size counts
			// as failure and gives null.
			long size = connection.fileSize();
			buffer = new byte[(int)size];
			dis = connection.openDataInputStream();
			dis.readFully(buffer);
			dis.close();
			closeConnection();
		} catch(Exception e) {
			closeInputStream(dis);
			buffer = null;
		}
		return buffer;
	}
	
	/**
	 * Сообщает, существует ли указанный каталог или файл
	 * @return Существует или нет
	 */
	public final boolean exists() {
		boolean exists = false;
		openForRead();
		if(connection!=null) {
			exists = connection.exists();
			closeConnection();
		}
		return exists;
	}
	
	/**
	 * Создаёт пустой файл, если он ещё не существует.
	 * Возвращает, был ли создан файл.
	 *
	 * @return Был ли создан файл
	 */
	public final boolean createFile() {
		// Creates an empty file at the path only if nothing exists there. It returns true only
		// when it created one.
		boolean result = false;
		openConnection(Connector.READ_WRITE);
		if(connection!=null) {
			if(!connection.exists()) {
				try {
					connection.create();
					result = true;
				} catch(Exception e) {}
			}
			closeConnection();
		}
		return result;
	}
	
	/**
	 * Удаляет файл или каталог (удаляет одну запись).
	 * Возвращает, был ли удалён каталог/файл.
	 * @return Был ли удалён каталог/файл
	 */
	public final boolean delete() {
		// Deletes the entry at the path if it exists, and returns true only when the delete
		// succeeded.
		boolean result = false;
		openConnection(Connector.READ_WRITE);
		if(connection!=null) {
			if(connection.exists()) {
				try {
					connection.delete();
					result = true;
				} catch(Exception e) {}
			}
			closeConnection();
		}
		return result;
	}

	
	/**
	 * Записывает массив байт в файл, заменяя существующий.
	 * Возвращает, был ли файл записан.
	 *
	 * @return Были ли записаны данные в файл
	 */
	public final boolean writeAllBytes(byte[] buffer) {
		boolean result = false;
		DataOutputStream dos = null;
		try {
			// Any existing file is deleted and recreated, so the new bytes fully replace the old
			// ones. A null connection throws and the method returns false.
			openConnection(Connector.READ_WRITE);
			if(connection.exists()) {
				connection.delete();
			}
			connection.create();
			dos = connection.openDataOutputStream();
			dos.write(buffer,0,buffer.length);
			dos.flush();
			dos.close();
			closeConnection();
			result = true;
		} catch(Exception e) {
			closeOutputStream(dos);
		}
		return result;
	}
	
	/**
	 * Создаёт каталог
	 * Возвращает, был ли создан каталог
	 * @return Был ли создан каталог
	 */
	public final boolean makeDirectory() {
		// Creates a directory at the path only when nothing exists there.
		boolean result = false;
		try {
			openConnection(Connector.READ_WRITE);
			if(connection!=null) {
				if(!connection.exists()) {
					connection.mkdir();
					result = true;
				}
				closeConnection();
			}
		} catch(Exception e) {}
		return result;
	}
	
	/**
	 * Переименовывает файл или каталог. Используется часть имени после последнего слеша.
	 * Возвращает, был ли переименован файл или каталог.
	 *
	 * @return Был ли переименован файл или каталог
	 */
	public final boolean rename(String name) {
		boolean result = false;
		try {
			openConnection(Connector.READ_WRITE);
			if(connection!=null) {
				int sep = name.lastIndexOf('/');
				if(sep!=-1) {
					// Only the last path segment is passed, because rename takes a bare name
					// within the same directory.
					name = name.substring(sep+1);
				}
				connection.rename(name);
				result = true;
				closeConnection();
			}
		} catch(Exception e) {
			closeConnection();
		}
		return result;
	}
	
	/**
	 * Возвращает размер файла, или -1 при ошибке
	 *
	 * @return Размер файла или -1 при неудаче
	 */
	public final long getSize() {
		long size = -1;
		try {
			openForRead();
			if(connection!=null) {
				size = connection.fileSize();
				closeConnection();
			}
		} catch(Exception e) {}
		return size;
	}
	
	/**
	 * Возвращает время последнего изменения файла
	 *
	 * @return Время последнего изменения файла, или -1 при ошибке
	 */
	public final long getLastModified() {
		long stamp = -1;
		try {
			openForRead();
			if(connection!=null) {
				stamp = connection.lastModified();
				closeConnection();
			}
		} catch(Exception e) {}
		return stamp;
	}
	
	/**
	 * Открывает поток ввода для байтового чтения файла
	 *
	 * @return Поток ввода для байтового чтения файла или null при ошибке
	 */
	public final InputStream openInputStream() {
		// The connection stays open while the stream is in use. Close both through closeInputStream.
		InputStream input;
		try {
			openForRead();
			input = connection.openInputStream();
		} catch(Exception e) {
			input = null;
		}
		return input;
	}
	
	/**
	 * Открывает поток вывода для байтовой записи в файл.
	 * Если файл существовал - удаляет. При ошибке возвращает null
	 *
	 * @return Поток вывода для байтовой записи в файл
	 */
	public final OutputStream openOutputStream() {
		OutputStream output;
		try {
			// The connection stays open for the caller. Release it through closeOutputStream, which flushes
			// the stream before closing.
			openConnection(Connector.READ_WRITE);
			if(connection.exists()) {
				connection.delete();
			}
			connection.create();
			output = connection.openOutputStream();
		} catch(Exception e) {
			output = null;
		}
		return output;
	}
	
	/**
	 * Закрывает поток ввода для байтового чтения и соединение
	 *
	 * @param input Поток ввода для байтового чтения
	 */
	public final void closeInputStream(InputStream input) {
		try {
			if(input!=null) {
				input.close();
			}
		} catch(IOException e) {}
		// Runs even when input is null or fails to close, so the connection is always released.
		closeConnection();
	}
	
	/**
	 * Сбрасывает и закрывает поток вывода для байтовой записи в файл,
	 * затем закрывает соединение
	 *
	 * @param output Поток вывода для байтовой записи в файл
	 */
	public final void closeOutputStream(OutputStream output) {
		try {
			if(output!=null) {
				output.flush();
				output.close();
			}
		} catch(IOException e) {}
		closeConnection();
	}
	
	/**
	 * Получает свободное место на файловой системе устройства
	 *
	 * @return Свободное место на файловой системе устройства или -1 при неудаче
	 */
	public final long getFreeSpace() {
		long space = -1;
		openForRead();
		if(connection!=null) {
			// Returns -1 when the connection could not be opened.
			space = connection.availableSize();
			closeConnection();
		}
		return space;
	}
	
	/**
	 * Получает общую ёмкость файловой системы устройства
	 *
	 * @return Общая ёмкость файловой системы устройства или -1 при неудаче
	 */
	public final long getTotalSpace() {
		long space = -1;
		openForRead();
		if(connection!=null) {
			space = connection.totalSize();
			closeConnection();
		}
		return space;
	}
}

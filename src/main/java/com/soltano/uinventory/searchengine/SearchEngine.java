package com.soltano.uinventory.searchengine;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.SoltanoLibrary;
import com.soltano.uinventory.library.HomeLibrary;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.LibraryUtilities;
import com.soltano.uinventory.library.RemoteLibrary;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.search.Hit;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * This class is responsible for indexing composites
 * and allowing users to search for composites
 *
 */
public class SearchEngine {

	private static final String FILENAME_FIELD = "item-filename";
	private Map<String, String> libraryIndices;
	
	
	private static SearchEngine instance;
	
	
	/**
	 * Static and never reset: the first remote library initialized gets "remote_0", the second
	 * "remote_1", and initializing the same remote library again gives it a new number.
	 */
	private static int remoteLibraryIndex = 0; // used when initializing multiple remote libraries
	
	
	private SearchEngine() {
		libraryIndices = new HashMap<String, String>();
	}
	
	
	/**
	 * Lazily created on first call; every caller shares the one index map, so paths recorded by
	 * initializeLibrary are visible to later searches.
	 */
	public static SearchEngine getInstance() {
		if (instance == null) {
			instance = new SearchEngine();
		}
		
		return instance;
	}	
	
	
	
	/**
	 * This method is responsible for initializing the 
	 * Lucene search engine index based on the given library
	 * 
	 * @param library the library which has an index that needs to be intialized
	 * @throws SearchEngineException 
	 */
	public void initializeLibrary(Library library) throws SearchEngineException	{

		try {
			URL url = LibraryUtilities.getSafeURL(library.getLibURL().toString());

			
			String libraryIndex;
			
			// The home index lives inside the home library, e.g. home at /x/lib gives
			// /x/lib/index/local/. Remote and Soltano indices are placed under the home library's
			// index directory, so a library named "Home Library" must already be registered.
			if (library instanceof HomeLibrary) {
				// purging the home library index when initializing it
				File dir = new File(url.toURI());
				libraryIndex = dir.getAbsolutePath() + "/index/";
				libraryIndex = libraryIndex + "local/";
				File homeLibraryDir = new File(libraryIndex);
				if (homeLibraryDir.exists()) {
					emptyFolder(homeLibraryDir);
					homeLibraryDir.delete();
				}
				
			} else if (library instanceof RemoteLibrary) {
				// purging the index for a remote library when initializing it
				URL homeURL = LibraryUtilities.getSafeURL(LibraryManager.getInstance().getLibrary("Home Library").getLibURL().toString());
				File dir = new File(homeURL.toURI());
				libraryIndex = dir.getAbsolutePath() + "/index/";
				
				libraryIndex = libraryIndex + "remote_" + remoteLibraryIndex + "/";
				File remoteLibraryDir = new File(libraryIndex);
				if (remoteLibraryDir.exists()) {
					emptyFolder(remoteLibraryDir);
					remoteLibraryDir.delete();
				}
				remoteLibraryIndex++;
			} else if (library instanceof SoltanoLibrary) {
				URL homeURL = LibraryUtilities.getSafeURL(LibraryManager.getInstance().getLibrary("Home Library").getLibURL().toString());
				File dir = new File(homeURL.toURI());
				libraryIndex = dir.getAbsolutePath() + "/index/";
				
				libraryIndex = libraryIndex + "soltano_lib/";
				File soltanoLibraryDir = new File(libraryIndex);
				if (soltanoLibraryDir.exists()) {
					emptyFolder(soltanoLibraryDir);
					soltanoLibraryDir.delete();
				}
				
			} else {
				File dir = new File(url.toURI());
				libraryIndex = dir.getAbsolutePath() + "/index/";
			}
			
			

			// if a lucene index hasn't already been created for the library
			if (this.libraryIndices.get(library.getLibURL().toString()) == null) {
				this.libraryIndices.put(library.getLibURL().toString(), libraryIndex);
			}
			
			IndexWriter indexWriter = null;
			try {
				// Opening and closing a writer makes sure an index exists at the path, so later
				// writers and searchers have something to open.
				indexWriter = new IndexWriter(libraryIndex, new SimpleAnalyzer());
			} catch (IOException e) {
				SoltanoLogger.warning("com.soltano.uinventory", 
									  String.format("\"%s\" contained a simple file system lock.  " +
									  				"An unlock has been forced which may result " +
									  				"in losing buffered indexing data. ", 
									  				libraryIndex));
				
				IndexSearcher indexSearcher = new IndexSearcher(libraryIndex);
				try {
					IndexReader indexReader = indexSearcher.getIndexReader();
					if (IndexReader.isLocked(indexReader.directory())) {
						IndexReader.unlock(indexReader.directory());
					}
				} finally {
					indexSearcher.close();
				}
			} finally {
				if (indexWriter != null) {
					indexWriter.close();
				}
			}
		} catch (Exception e) {
			throw new SearchEngineException(e);
		}
	}
	
	
	/**
	 * initializeLibrary must have run for this library first, or no index path is recorded for its
	 * URL.
	 */
	public void indexComposite(InventoryItem composite, Library library) throws SearchEngineException {
		IndexWriter indexWriter = null;
		String directoryPath = this.libraryIndices.get(library.getLibURL().toString());
		// Creating a new index erases any existing one, so it is done only when the index
		// directory is missing.
		boolean createNewIndex = true;
		
		File file = new File(directoryPath);
		if (file.exists() && file.isDirectory()) {
			createNewIndex = false;
		}


		try {
			indexWriter = new IndexWriter(directoryPath, new SimpleAnalyzer(), createNewIndex);	
			
			// Documents with the same filename are removed before the new one is added, so
			// re-indexing a composite replaces its entry.
			indexWriter.updateDocument(new Term(FILENAME_FIELD, composite.getFilename()),
									   getDocument(composite));

		} catch (IOException e) {
			throw new SearchEngineException(e);
		} finally {
			try {
				if (indexWriter != null) {
					indexWriter.close();
				}
			} catch (Exception e) {
				throw new SearchEngineException(e);
			}
		}
	}
	
	
	
	/**
	 * Deletes the files of an index folder, which must be emptied before it can be deleted.
	 */
	private static void emptyFolder(File folder) {
		for (File indexFile : folder.listFiles()) {
			indexFile.delete();
		}
	}

	/**
	 * Optional fields are added only when non-null; the filename is always added.
	 */
	private Document getDocument(InventoryItem composite) throws SearchEngineException {
		Document document = new Document();
		
		try {
			String alias = composite.getAlias();
			if (alias != null) {
				document.add(new Field("composite-alias", alias.toLowerCase(), Field.Store.YES, Field.Index.TOKENIZED));
			}
			
			// Stored and indexed as one term: it is returned with each hit and keys the entry, but
			// it is not among the searched fields.
			document.add(new Field(FILENAME_FIELD, composite.getFilename(), Field.Store.YES, Field.Index.UN_TOKENIZED));
			
			String author = composite.getAuthor();
			String description = composite.getDescription();
			String searchTags = composite.getTags();
			
			if (author != null) {
				document.add(new Field("composite-author", author, Field.Store.YES, Field.Index.TOKENIZED));
			}
			
			if (searchTags != null) {
				document.add(new Field("composite-search-tags", searchTags, Field.Store.YES, Field.Index.TOKENIZED));
			}
			
			if (description != null) {
				document.add(new Field("composite-description", description, Field.Store.YES, Field.Index.TOKENIZED));
			}
		} catch (Exception e) {
			throw new SearchEngineException(e);
		}
		
		return document;
	}
	
	
	
	/**
	 * Returns the filenames of matching composites in hit order, or an empty list when nothing
	 * matches; parse and I/O errors arrive as SearchEngineException.
	 */
	public List<String> performSearch(String searchQuery, Library library) throws SearchEngineException {
		List<String> searchResults = new ArrayList<String>();
		String[] fields = {"composite-alias", 
						   "composite-author", 
						   "composite-search-tags", 
						   "composite-description" };
		
		IndexSearcher indexSearcher = null;
		try {
			String indexName = this.libraryIndices.get(library.getLibURL().toString());
		    // the same analyzer as at indexing, so query terms are cut as the indexed ones are
		    MultiFieldQueryParser queryParser = new MultiFieldQueryParser(fields, new SimpleAnalyzer());
		    Query query = queryParser.parse(searchQuery);

			indexSearcher = new IndexSearcher(indexName);
			Hits hits = indexSearcher.search(query);
			Iterator<Hit> iterator = hits.iterator();
			
			
			while(iterator.hasNext()) {
				Hit hit = iterator.next();
				Document doc = hit.getDocument();
				
				// Hits without a stored filename are skipped.
				Field filenameField = doc.getField(FILENAME_FIELD);
				if (filenameField != null) {
					searchResults.add(filenameField.stringValue());
				}
			}
		} catch (Exception e) {
			throw new SearchEngineException(e);
		} finally {
			try {
				if (indexSearcher != null) {
					indexSearcher.close();
				}
			} catch (IOException e) {
				throw new SearchEngineException(e);
			}
		}
		
		return searchResults;
	}
	
}

/*
 * Persists counter products and the link rows that tie a product to a type number and a user name,
 * all through the shared DBHelper. Products are kept in one table and FKCounterProductModel rows
 * point at them. The save methods write both tables, and getAll reads the link rows and returns
 * their products. The multi-row writes run in one transaction on the link DAO's connection source,
 * so a failure inside the loop rolls back the whole batch. Most methods close the helper in
 * finally, and SQL errors are logged or printed rather than rethrown.
 */
package com.velmerio.guider.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velmerio.guider.db.model.FKCounterProductModel;
import com.velmerio.guider.store.CounterProduct;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CounterProductDao {

    /**
     * Each product gets a link row with the given type and user name, and that link is written
     * before the product itself. The DAOs are fetched outside the transaction as final locals so
     * the anonymous Callable can use them. An empty list commits nothing.
     */
    public static void saveAll(Context context, final List<CounterProduct> counterProducts, final int type, final String userName) {
        final Dao<FKCounterProductModel, Integer> FKCpdao = DBHelper.getInstance(context).getFKCounterProductDao();
        final Dao<CounterProduct, Integer> cpDao = DBHelper.getInstance(context).getCounterProductDao();
        try {
            TransactionManager.callInTransaction(FKCpdao.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    for(CounterProduct counterProduct : counterProducts) {
                        FKCounterProductModel model = new FKCounterProductModel();
                        model.setCounterProduct(counterProduct);
                        model.setType(type);
                        model.setUserName(userName);
                        FKCpdao.createOrUpdate(model);
                        cpDao.createOrUpdate(counterProduct);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            DBHelper.getInstance(context).close();
        }
    }

    /**
     * Puts this product at the head of the user's type 2 list: the other products' links are read,
     * all links deleted, then those rewritten after the new one so the new link gets the first
     * insert.
     */
    public static void save(Context context,final CounterProduct counterProduct,final String userName) {
        final Dao<FKCounterProductModel, Integer> FKCpdao = DBHelper.getInstance(context).getFKCounterProductDao();
        final Dao<CounterProduct, Integer> cpDao = DBHelper.getInstance(context).getCounterProductDao();
        final QueryBuilder<FKCounterProductModel, Integer> queryBuilder = FKCpdao.queryBuilder();
        final DeleteBuilder<FKCounterProductModel, Integer> deleteBuilder = FKCpdao.deleteBuilder();
        try {
            TransactionManager.callInTransaction(FKCpdao.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    // The product row is written first, so the new link created below refers to a
                    // stored product.
                    cpDao.createOrUpdate(counterProduct);

                    // Reads the user's other type 2 links and leaves out this product, so it is
                    // not written a second time after the delete.
                    queryBuilder.where().eq("type", 2).and().eq("user_name", userName).and().ne("counter_product", counterProduct.id);

                    List<FKCounterProductModel> fkCounterProductModels = queryBuilder.query();

                    // Clears every type 2 link of this user, including any older link to this
                    // product. The rows read above are then written back behind the new one.
                    deleteBuilder.where().eq("type", 2).and().eq("user_name", userName);
                    deleteBuilder.delete();

                    FKCounterProductModel model = new FKCounterProductModel();
                    model.setCounterProduct(counterProduct);
                    model.setType(2);
                    model.setUserName(userName);

                    // Putting the new link at index 0 makes the loop insert it before the others.
                    // For example, with stored links to products 5 and 7 and a new product 9, the
                    // writes go 9, 5, 7.
                    fkCounterProductModels.add(0, model);

                    for (FKCounterProductModel m : fkCounterProductModels) {
                        FKCpdao.createOrUpdate(m);
                    }
                    return null;
                }
            });
        } catch(SQLException e) {
            Log.e("", "", e);
        } finally {
            DBHelper.getInstance(context).close();
        }
    }

    /**
     * Writes only the product row and touches no link row, so the product does not show up in any
     * getAll list.
     */
    public static void save(Context context,final CounterProduct counterProduct) {
        Dao<CounterProduct, Integer> cpDao = DBHelper.getInstance(context).getCounterProductDao();
        try {
            cpDao.createOrUpdate(counterProduct);
        } catch(SQLException e) {
            Log.e("", "", e);
        } finally {
            DBHelper.getInstance(context).close();
        }
    }

    /**
     * Follows each matching link row to its product, in the order the query returns the links. The
     * list is empty, never null, when nothing matches or the query fails.
     */
    public static List<CounterProduct> getAll(Context context, int type,String userName) {
        List<CounterProduct> lists = new ArrayList<CounterProduct>();
        Dao<FKCounterProductModel, Integer> dao = DBHelper.getInstance(context).getFKCounterProductDao();
        QueryBuilder<FKCounterProductModel, Integer> builder = dao.queryBuilder();
        try {
            builder.where().eq("type", type).and().eq("user_name", userName);
            List<FKCounterProductModel> models = builder.query();
            for (FKCounterProductModel model : models) {
                lists.add(model.getCounterProduct());
            }
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            DBHelper.getInstance(context).close();
        }

        return lists;
    }

    /**
     * Matches productName exactly. It returns null if the query throws, and otherwise the query's
     * list.
     */
    public static List<CounterProduct> get(Context context, String name) {
        List<CounterProduct> lists = null;
        Dao<CounterProduct, Integer> dao = DBHelper.getInstance(context).getCounterProductDao();
        QueryBuilder<CounterProduct, Integer> builder = dao.queryBuilder();
        try {
            builder.where()
                    .eq("productName", name);
            lists = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBHelper.getInstance(context).close();
        }
        return lists;
    }

    /**
     * Unlike the createOrUpdate used by the save methods, update only changes a row that already
     * exists.
     */
    public static void update(Context context, CounterProduct counterProduct) {
        Dao<CounterProduct, Integer> dao = DBHelper.getInstance(context).getCounterProductDao();
        try {
            dao.update(counterProduct);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBHelper.getInstance(context).close();
        }
    }

    /**
     * Looks up a product by its counter_product_id column and returns the first match, or null.
     * The catch returns early, but the finally still closes the helper.
     */
    public static CounterProduct get(Context context, long id) {
        Dao<CounterProduct, Integer> dao = DBHelper.getInstance(context).getCounterProductDao();
        QueryBuilder<CounterProduct, Integer> builder = dao.queryBuilder();
        CounterProduct counterProduct = null;
        try {
            builder.where().eq("counter_product_id", id);
            counterProduct = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return counterProduct;
        } finally {
            DBHelper.getInstance(context).close();
        }
        return counterProduct;
    }

    /**
     * Removes only the link rows for this type and user; the product rows stay.
     */
    public static void deleteAll(Context context, int type, String userName) {
        Dao<FKCounterProductModel, Integer> dao = DBHelper.getInstance(context).getFKCounterProductDao();
        DeleteBuilder<FKCounterProductModel, Integer> builder = dao.deleteBuilder();
        try {
            builder.where().eq("type", type).and().eq("user_name", userName);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBHelper.getInstance(context).close();
        }
    }

    /**
     * Deletes the product row, then every link row that points at that id, as two statements
     * outside any transaction. If the second statement throws, the product is gone and its links
     * stay.
     */
    public static void delete(Context context, long id) {
        Dao<FKCounterProductModel, Integer> FKCpDao = DBHelper.getInstance(context).getFKCounterProductDao();
        Dao<CounterProduct, Integer> cpDao = DBHelper.getInstance(context).getCounterProductDao();
        DeleteBuilder<FKCounterProductModel, Integer> FKCpbuilder = FKCpDao.deleteBuilder();
        DeleteBuilder<CounterProduct, Integer>  cpBuilder = cpDao.deleteBuilder();
        try {
            cpBuilder.where().eq("counter_product_id", id);
            cpBuilder.delete();
            FKCpbuilder.where().eq("counter_product", id);
            FKCpbuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
